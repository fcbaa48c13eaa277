// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;

public class R_DelCtn extends Rule {
	public R_DelCtn(D_asysad doc) {
	}

	protected void apply(KernelEvent e) {
	}
}
