// PLACEHOLDER issue-7
package un.broker.asysad.client;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;

public class PR_ReleaseOrder extends Rule {
	public PR_ReleaseOrder(D_asysad doc) {
	}

	protected void apply(KernelEvent e) {
	}
}
