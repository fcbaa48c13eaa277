package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * On the manifest reference's verification and when a form gains focus: "View waybill" (1034) is
 * enabled while the declaration refers to a manifest.
 */
public class R_ManageViewBolEvent extends Rule {

	protected void apply(KernelEvent e) {
		Document doc = e.getDocument();
		doc.setEnabledOperationEvent(1034, !doc.ds("IDE").de("MAN").getString("").trim().equals(""));
	}
}
