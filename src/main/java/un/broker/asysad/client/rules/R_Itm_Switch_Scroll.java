package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.VD_asysad;

/**
 * Scrolls to the next item (event 7069): the page after the one shown in the S.A.D. form (or in the
 * valuation note when it is shown), back to the first page after the last.
 */
public class R_Itm_Switch_Scroll extends Rule {

	private static final long serialVersionUID = 1L;

	private transient VD_asysad vd;

	public R_Itm_Switch_Scroll(VD_asysad vd) {
		this.vd = vd;
	}

	public void apply(KernelEvent e) {
		VisualForm vf = R_Itm_New.pagedForm(vd);
		vf.setSelectedIndexAtTabbedPane((vf.getSelectedIndexAtTabbedPane() + 1) % vf.getVisualPageCount());
	}
}
