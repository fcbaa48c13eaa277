// PLACEHOLDER issue-7
package un.broker.asysad;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_ChkTrsAcc extends Rule {
	protected void apply(KernelEvent e) {
	}
}
