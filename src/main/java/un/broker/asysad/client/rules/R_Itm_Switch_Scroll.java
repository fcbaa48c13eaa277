// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.client.VD_asysad;

public class R_Itm_Switch_Scroll extends Rule {
	public R_Itm_Switch_Scroll(VD_asysad vd) {
	}

	protected void apply(KernelEvent e) {
	}
}
