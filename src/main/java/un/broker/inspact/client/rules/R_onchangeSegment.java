package un.broker.inspact.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;

/**
 * When the segment of the finding being typed changes, the field, item and values chosen for the
 * previous segment no longer apply: they are cleared. The item number can be typed only for the
 * segments read per item or row (not the general segment nor the general valuation note).
 */
public class R_onchangeSegment extends Rule implements C_InspAct {

	private static final long serialVersionUID = 1L;

	private transient D_InspAct doc;

	public R_onchangeSegment(D_InspAct doc, VD_InspAct vd) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		DataSet ftmp = doc.ds("FTMP");
		for (String name : new String[] { "FLD", "ITM", "SDS_RNK", "CUR", "NEW", "DOM" }) {
			ftmp.de(name).tryToSetContentNull();
		}
		String segment = ftmp.de("SEG").getString("").trim();
		ftmp.de("ITM").setEnabled(!segment.equals("") && !segment.equalsIgnoreCase("General segment")
				&& !segment.equalsIgnoreCase("Valuation note-GS"));
	}
}
