/*
 * Opens the waybill named in box 40 in the waybill program's View operation, by firing a
 * start-operation event keyed on its reference. The item the user is on is tried first. When no
 * item gives a reference, a message is shown instead of the event.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 1034: opens, in View, the waybill of the item the user is on (its transport document
 * reference, box 40), or the first waybill an item gives.
 */
public class R_ViewBol extends Rule {

	private D_asysad doc;
	private VD_asysad vd;

	public R_ViewBol(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		String ref = SadViews.currentItem(doc, vd).ds("LNK").de("TPT").getString("").trim();
		KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
		// The loop stops at the first item with a reference, so later items are not read; it does
		// not run at all when the current item has one.
		for (int i = 1; ref.equals("") && i <= itm.countDocuments(); i++)
			ref = itm.at(i).ds("LNK").de("TPT").getString("").trim();
		if (ref.equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No waybill is given in the declaration"));
			return;
		}
		DataSet keys = new DataSet("keys");
		keys.add("REF").tryToSetContent(ref);
		doc.fire(new StartOperationEvent(doc, "un.broker.bol.D_Bol", "View", keys));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
