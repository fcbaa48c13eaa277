package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Event 3042, and the final action of that number: lists the versions of the stored declaration,
 * each with its date, transaction, status, lane and user. The final action is carried out here and
 * is not sent.
 */
public class R_History extends Rule {

	protected void apply(KernelEvent e) {
		if (SadViews.isOwnEvent(e, 3042))
			SadViews.showVersions((D_asysad) e.getDocument(), "HIS", "History of the declaration",
					new String[] { "Version", "Date", "Transaction", "Status", "Lane", "User" });
	}
}
