package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_LoadingList;

/**
 * The print of the loading list (event 2146) is enabled while the loading list form has the focus
 * and the list has lines.
 */
public class R_ManageViewLoadListPrintIcon extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;

	public R_ManageViewLoadListPrintIcon(VD_asysad vd) {
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		vd.getDocument().setEnabledOperationEvent(2146, ((GUIFormGainFocusEvent) e).getForm() instanceof VF_LoadingList
				&& ((KNumberedSubDataSet) vd.getDocument().ds("LDL")).countDocuments() > 0);
	}
}
