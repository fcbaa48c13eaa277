/*
 * Builds its request from the declaration's code, reference and customs office, and asks the
 * server for the items' lanes. It stores the answer in ADM, then either shows the form or explains
 * why not. A failed read leaves ADM as it was, but an answer with no selection still replaces it.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VF_SadAdmItmSel;

/**
 * Event 261: loads the lanes the administrations gave the declaration's items (middle event 5383)
 * into the items administrations selectivity table, and shows that form at its first page.
 */
public class R_Load_SadItmAdm implements RuleInterface {

	public void execute(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		DataSet criteria = new DataSet();
		criteria.seg("DEC").add("COD").copyFrom(doc.ds("DEC").de("COD"));
		criteria.ds("DEC").seg("REF").add("NBR").copyFrom(doc.ds("DEC").ds("REF").de("NBR"));
		criteria.ds("DEC").ds("REF").add("YER").copyFrom(doc.ds("DEC").ds("REF").de("YER"));
		criteria.seg("IDE").seg("CUO").add("COD").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		TransactionEvent te = doc.applyMiddleEvent(5383, criteria);
		if (te.getException() != null || te.getResult() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					SadViews.lng("The items administrations selectivity could not be read"));
			return;
		}
		doc.de("ADM").tryToSetContent(te.getResult().de("ADM_ITM").getContent());
		// The view comes from the ADM field, so without one the rule stops quietly after the table
		// is stored.
		VisualDocument vd = doc.de("ADM").getVisualDocument();
		if (vd == null)
			return;
		// A missing ADM_ITM_FLG reads as false and gives the message.
		if (!te.getResult().de("ADM_ITM_FLG").getBoolean(false)) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					SadViews.lng("No administration has selected the items of the declaration"));
			return;
		}
		VisualForm vf = vd.getForm(SadViews.lng("Items administrations selectivity"));
		if (vf == null) {
			vf = new VF_SadAdmItmSel();
			vd.addForm(vf);
		}
		// An existing form may be hidden, so it is made visible before it is selected.
		vd.setFormVisible(vf, true);
		vd.setSelectedForm(vf);
		vf.setSelectedIndexAtTabbedPane(0);
	}
}
