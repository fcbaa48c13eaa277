// PLACEHOLDER issue-7
package un.broker.asysad.client;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;

public class P_AssessmentNotice extends Rule {
	public P_AssessmentNotice(D_asysad doc) {
	}

	protected void apply(KernelEvent e) {
	}
}
