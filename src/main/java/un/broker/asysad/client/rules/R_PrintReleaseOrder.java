package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

/**
 * Once the release order is given ("Print Release Order" done), prints it (event 1123) from the
 * declaration as the server answered it (after VR_Done), before the end-of-transaction dialog.
 */
public class R_PrintReleaseOrder extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		Document doc = e.getDocument();
		if (e.isConsumed() || doc.getStartedOperation() == null || !R_ReleaseOrder.OPERATION.equals(doc.getStartedOperation().getName()))
			return;
		doc.addRule(new Rule() {
			private static final long serialVersionUID = 1L;

			protected void apply(KernelEvent done) {
				doc.removeRule(this);
				doc.fire(new KernelEvent(doc, 1123));
			}
		}, KernelEventConstants.OPERATION_DONE.getID(), 1);
	}
}
