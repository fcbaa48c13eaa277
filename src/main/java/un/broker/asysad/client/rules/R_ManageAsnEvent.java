// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

public class R_ManageAsnEvent extends Rule {
	public R_ManageAsnEvent(D_asysad doc, VD_asysad vd) {
	}

	protected void apply(KernelEvent e) {
	}
}
