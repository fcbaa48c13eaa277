package un.broker.asysad.client.rules;

import so.kernel.client.VisualDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.asysad.D_asysad;

/**
 * After a direct assessment (281) is done: the assessment notice is shown, with its print (4026)
 * enabled, so that the declarant sees what is to be paid.
 */
public class R_AssessRegisterDirect extends Rule {

	protected void apply(KernelEvent e) {
		if (((OperationDoneEvent) (Object) e).getFinalAction().getID() != 281)
			return;
		D_asysad doc = (D_asysad) e.getDocument();
		VisualDocument vd = doc.de("FLGSELAFTASS").getVisualDocument();
		if (vd == null || vd.getForm(SadViews.lng("Asmt. Notice")) == null)
			return;
		vd.setSelectedForm(vd.getForm(SadViews.lng("Asmt. Notice")));
		doc.setVisibleOperationEvent(4026, true);
		doc.setEnabledOperationEvent(4026, true);
	}
}
