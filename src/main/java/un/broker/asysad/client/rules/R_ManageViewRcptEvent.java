package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * On the office's and the receipt's verification and when a form gains focus: "View receipt"
 * (1035) is enabled while the declaration has a receipt number.
 */
public class R_ManageViewRcptEvent extends Rule {

	protected void apply(KernelEvent e) {
		Document doc = e.getDocument();
		doc.setEnabledOperationEvent(1035, !doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().equals(""));
	}
}
