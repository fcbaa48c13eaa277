// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.broker.asysad.D_asysad;

public class R_ChkScanItm extends Rule {
	public R_ChkScanItm(D_asysad doc) {
	}

	protected void apply(KernelEvent e) {
	}
}
