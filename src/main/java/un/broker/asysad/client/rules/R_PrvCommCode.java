/*
 * Shows the commodity codes held by the item the user is on in earlier stored versions of the
 * declaration. The change rows come from SadViews.versions; when it returns null, no dialog
 * appears. Each change row is read as version, field path and earlier value. Only rows for this
 * item's NB1 are listed, in the order the list holds them.
 */
package un.broker.asysad.client.rules;

import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 2052 (while the S.A.D. form has focus): the commodity codes the item the user is on had in
 * the earlier versions of the stored declaration, before each change.
 */
public class R_PrvCommCode extends Rule {

	private D_asysad doc;
	private VD_asysad vd;

	public R_PrvCommCode(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		// When RNK is empty, the rank defaults to 1, the first item.
		int rank = SadViews.currentItem(doc, vd).ds("keys").de("RNK").getInt(1);
		DataSet versions = SadViews.versions(doc);
		if (versions == null)
			return;
		// For item 3, the path is "ITM[3].TAR.HSC.NB1", and it must match the change row's path
		// exactly.
		String field = "ITM[" + rank + "].TAR.HSC.NB1";
		StringBuilder codes = new StringBuilder();
		@SuppressWarnings("unchecked")
		List<String[]> changes = (List<String[]>) versions.de("CHG").getContent();
		for (String[] c : changes)
			if (c[1].equals(field))
				codes.append("\n").append(c[2]).append(" (").append(SadViews.lng("until version")).append(" ").append(c[0]).append(")");
		String item = SadViews.lng("Item") + " " + rank + ": ";
		// When no row matched, the dialog says the code is unchanged instead of showing an empty
		// list.
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), codes.length() == 0
				? item + SadViews.lng("the commodity code has not changed since the declaration was lodged")
				: item + SadViews.lng("previous commodity codes") + codes, SadViews.lng("Previous commodity code"),
				KOptionPane.INFORMATION_MESSAGE);
	}
}
