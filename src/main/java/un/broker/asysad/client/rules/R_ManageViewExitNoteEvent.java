package un.broker.asysad.client.rules;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * When a form gains focus: "View exit note" (1036) is enabled once the declaration is registered,
 * as exit notes are issued for registered declarations.
 */
public class R_ManageViewExitNoteEvent extends Rule {

	protected void apply(KernelEvent e) {
		Document doc = e.getDocument();
		doc.setEnabledOperationEvent(1036, !doc.ds("IDE").ds("REG").de("NBR").getString("").trim().equals(""));
	}
}
