package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 1036: opens, in View, the exit note (gate pass) issued for the declaration, found by the
 * declaration's office and registration (year, serial, number).
 */
public class R_ViewExitNote extends Rule {

	private D_asysad doc;

	public R_ViewExitNote(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		DataSet keys = new DataSet("keys");
		keys.add("IDE.CUO.COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		keys.add("REG.YEA").tryToSetContent(SadViews.registrationYear(doc));
		keys.add("REG.SER").tryToSetContent(doc.ds("IDE").ds("REG").de("SER").getContent());
		keys.add("REG.NBR").tryToSetContent(doc.ds("IDE").ds("REG").de("NBR").getContent());
		doc.fire(new StartOperationEvent(doc, "un.broker.detailexitnote.D_DetailExitNote", "View", keys));
	}
}
