// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.client.VD_asysad;

public class R_BlackBook extends Rule {
	public R_BlackBook(VD_asysad vd) {
	}

	protected void apply(KernelEvent e) {
	}
}
