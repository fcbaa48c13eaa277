package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Event 3055, and the final action of that number: lists every change the versions of the stored
 * declaration made, field by field, with the value before and after. The final action is carried
 * out here and is not sent.
 */
public class R_Full_History extends Rule {

	protected void apply(KernelEvent e) {
		if (SadViews.isOwnEvent(e, 3055))
			SadViews.showVersions((D_asysad) e.getDocument(), "CHG", "Full history of the declaration",
					new String[] { "Version", "Field", "Before", "After" });
	}
}
