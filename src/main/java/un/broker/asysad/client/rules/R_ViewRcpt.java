/*
 * Opens the declaration's payment receipt in View in the receipt program, keyed on the
 * declaration's customs office and the receipt's serial, number and date, or tells the user there
 * is none.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 1035: opens the receipt of the declaration's payment (office, receipt serial, number and
 * date) in the accounting program.
 */
public class R_ViewRcpt extends Rule {

	private D_asysad doc;

	public R_ViewRcpt(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		DataSet rcp = doc.ds("IDE").ds("RCP");
		// A blank receipt number means the declaration has no receipt, and no operation is
		// started.
		if (rcp.de("NBR").getString("").trim().equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration has no receipt"));
			return;
		}
		DataSet keys = new DataSet("keys");
		keys.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		// The receipt keys keep the field names SER, NBR and DAT, copied as they are from IDE.RCP.
		for (String k : new String[] { "SER", "NBR", "DAT" })
			keys.add(k).tryToSetContent(rcp.de(k).getContent());
		doc.fire(new StartOperationEvent(doc, "un.accounts.receipt.D_Receipt", "View", keys));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
