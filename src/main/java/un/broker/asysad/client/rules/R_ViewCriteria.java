package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Event 1039, and the final action of that number: opens the selectivity criteria that hit the
 * item the user is on (customs administration) in the criteria viewer, in the view of the
 * declaration's lane. The final action is carried out here and is not sent.
 */
public class R_ViewCriteria extends Rule {

	protected void apply(KernelEvent e) {
		if (!SadViews.isOwnEvent(e, 1039))
			return;
		D_asysad doc = (D_asysad) e.getDocument();
		String lane = doc.ds("PTY").ds("COL").de("DSC").getString("").trim();
		if (doc.ds("IDE").ds("REG").de("NBR").getString("").trim().equals("") || lane.equals("")) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					SadViews.lng("The declaration has not been selected: no selectivity criteria hit it"));
			return;
		}
		DataSet keys = new DataSet("keys");
		keys.add("YER").tryToSetContent(SadViews.registrationYear(doc));
		keys.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		keys.add("DEC").tryToSetContent(doc.ds("DEC").de("COD").getContent());
		keys.add("NBR").tryToSetContent(doc.ds("IDE").ds("REG").de("NBR").getContent());
		keys.add("ITM").tryToSetContent(SadViews.currentItem(doc, null).ds("keys").de("RNK").getContent());
		keys.add("ADM").tryToSetContent("CUS");
		keys.add("DAT").tryToSetContent(doc.ds("IDE").ds("REG").de("DAT").getContent());
		String op = lane.equalsIgnoreCase("Query") || lane.equalsIgnoreCase("Response") ? "View criteria (Query)"
				: "View criteria (" + lane.toLowerCase() + ")";
		doc.fire(new StartOperationEvent("un.asybrk B_Criteria_nonGCF", doc, op, keys));
	}
}
