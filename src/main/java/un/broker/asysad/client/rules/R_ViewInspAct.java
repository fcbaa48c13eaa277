package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.StartOperationEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * Event 1038: opens the inspection act of the declaration, found by its office and registration
 * (serial, number, date), in Retrieve: the examiner completes it, the declarant answers its queries.
 */
public class R_ViewInspAct extends Rule {

	private D_asysad doc;

	public R_ViewInspAct(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		DataSet keys = new DataSet("keys");
		keys.add("IDE.CUO.COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
		for (String k : new String[] { "SER", "NBR", "DAT" })
			keys.add("SAD.REG." + k).tryToSetContent(doc.ds("IDE").ds("REG").de(k).getContent());
		doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "Retrieve", keys));
	}
}
