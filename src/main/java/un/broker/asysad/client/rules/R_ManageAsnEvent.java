package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_Asn;

/**
 * When a form gains focus: printing the assessment notice (4026) is enabled while the assessment
 * notice form has focus.
 */
public class R_ManageAsnEvent extends Rule {

	private D_asysad doc;

	public R_ManageAsnEvent(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		if (e instanceof GUIFormGainFocusEvent)
			doc.setEnabledOperationEvent(4026, ((GUIFormGainFocusEvent) e).getForm() instanceof VF_Asn);
	}
}
