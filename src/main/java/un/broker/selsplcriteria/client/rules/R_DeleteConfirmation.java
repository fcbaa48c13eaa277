/*
 * Before a document with operation ID 260 is sent, asks the user to confirm the criteria chosen in
 * the finder. The message shows its code and BEG to END validity range. Any answer other than 0
 * consumes the event.
 */
package un.broker.selsplcriteria.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

/**
 * Ask for a confirmation when searching for a document to be deleted.

 *
 */
public class R_DeleteConfirmation extends Rule {    
	public R_DeleteConfirmation() {
	}

	@Override
	public void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent)(Object)e;
		int op = ev.getOperation().getID();
		DataSet doc = null;
		// Other operations, and a null finder selection, pass through without a dialog.
		if (op == 260) {
			doc = ev.getFinderSelectedDocument();
			if (doc != null) {
				MessageFormat formater = new MessageFormat(lng("Do you want to delete criteria: {0}? please confirm..."));
				String endDate = doc.ds("DAT").de("END").getString("").trim();
				// A blank end date is shown as "...", giving text like "CODE valid from BEG to
				// ...".
				if ("".equals(endDate)) {
					endDate = "...";
				}
				int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
						formater.format(new Object[] { doc.de("COD").getString("") + " " 
								+ lng("valid from") + " " 
								+ doc.ds("DAT").de("BEG").getString("") + " " 
								+ lng("to") + " " 
								+ endDate
				}),
				lng("Confirmation"),
				2,
				3,null);			
				// default is cancel delete
				if (answer != 0) {
					ev.consume();
					return;
				} 
			}

		}
	} // end of apply

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
