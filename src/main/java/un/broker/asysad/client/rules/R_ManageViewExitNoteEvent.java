// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_ManageViewExitNoteEvent extends Rule {
	protected void apply(KernelEvent e) {
	}
}
