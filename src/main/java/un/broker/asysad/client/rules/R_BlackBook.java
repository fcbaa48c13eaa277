package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.Iterator;

import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.client.VP_ValItm;

/**
 * Event 1224 (when the black book is enabled): shows the vehicle identification numbers of the
 * items (hidden until then; the first page shows the declaration's with item 1) and fills each item's suggested retail price from the black book
 * (UN_BLK_TAB, by the VIN's manufacturer code, its first three characters, and its model year
 * code, the tenth).
 */
public class R_BlackBook extends Rule {

	private VD_asysad vd;

	public R_BlackBook(VD_asysad vd) {
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		for (int f = 0; f < vd.getVisualFormCount(); f++) {
			VisualForm vf = vd.getVisualFormAt(f);
			for (int p = 0; p < vf.getPageCount(); p++) {
				VisualPage vp = vf.getPageAtTabbedPane(p);
				if (vp instanceof VP_Gsg)
					((VP_Gsg) vp).setVisibleBlackBook(true);
				else if (vp instanceof VP_Itm)
					((VP_Itm) vp).setVisibleBlackBook(true);
				else if (vp instanceof VP_ValItm)
					((VP_ValItm) vp).setVisibleBlackBook(true);
			}
		}
		D_asysad doc = (D_asysad) vd.getDocument();
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
		String unknown = "";
		for (int i = 1; i <= itm.countDocuments(); i++) {
			DataSet blk = itm.at(i).ds("BLK");
			String vin = blk.de("VIN").getString("").trim();
			// The first page shows the declaration's VIN with the first item
			if (i == 1 && vin.equals(""))
				vin = doc.ds("BLK").de("VIN").getString("").trim();
			if (vin.equals(""))
				continue;
			Iterator<String> it = vin.length() < 10 ? null
					: verifier.find("UN_BLK_TAB", null, "BLK_SRP", new String[] { "WMI_COD", "YER_COD" },
							new Object[] { vin.substring(0, 3), vin.substring(9, 10) });
			if (it != null && it.hasNext())
				blk.de("SRP").tryToSetContent(new BigDecimal(it.next()));
			else
				unknown += " " + i;
			if (it != null)
				verifier.closeIterator(it);
		}
		if (!unknown.equals(""))
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					SadViews.lng("The black book has no price for the vehicle of items") + unknown);
	}
}
