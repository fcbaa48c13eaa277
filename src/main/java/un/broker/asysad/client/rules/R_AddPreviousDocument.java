package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Adds the previous document typed on the previous documents page to the declaration's list (event
 * 2048). The item of this declaration that writes it off (TEM.ARC) is checked first against what
 * remains of the previous document's item and gives the quantities written off
 * (R_GetCurrentDeclItmInfo); then R_AddPrvDocWO finds the previous document on the server, checks it
 * and adds the line.
 */
public class R_AddPreviousDocument extends R_AddPrvDocWO {

	private static final long serialVersionUID = 1L;

	private final R_GetCurrentDeclItmInfo currentItem;

	public R_AddPreviousDocument(D_asysad doc) {
		super(doc);
		currentItem = new R_GetCurrentDeclItmInfo(doc);
	}

	public void apply(KernelEvent e) {
		DataField arc = doc.ds("TEM").de("ARC");
		String nbr = arc.getString("").trim();
		if (!nbr.isEmpty()) {
			if (!nbr.matches("[0-9]{1,4}") || Integer.parseInt(nbr) < 1 || Integer.parseInt(nbr) > ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments()) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Item does not exist in current declaration"));
				return;
			}
			currentItem.apply(e);
			// The item was refused (and the user told) when its number was cleared.
			if (arc.isEmpty())
				return;
		}
		super.apply(e);
	}
}
