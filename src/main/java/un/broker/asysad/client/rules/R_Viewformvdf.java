/*
 * Shows the valuation form of the declaration window, adding a new VF_Val only when no form of
 * that name is there yet, then makes it visible and selects it.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Val;

/**
 * Event 17580: shows the valuation declaration form (general valuation, VF_Val), added the first
 * time.
 */
public class R_Viewformvdf extends Rule {

	private VD_asysad vd;

	public R_Viewformvdf(D_asysad doc, VD_asysad vd) {
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		VisualForm vf = vd.isFormAdded("Valuation") ? vd.getForm(SadViews.lng("Valuation")) : null;
		if (vf == null) {
			vf = new VF_Val();
			vd.addForm(vf);
		}
		vd.setFormVisible(vf, true);
		vd.setSelectedForm(vf);
	}
}
