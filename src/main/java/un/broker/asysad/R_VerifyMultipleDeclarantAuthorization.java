// PLACEHOLDER issue-7
package un.broker.asysad;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_VerifyMultipleDeclarantAuthorization extends Rule {
	public R_VerifyMultipleDeclarantAuthorization(D_asysad doc) {
	}

	protected void apply(KernelEvent e) {
	}
}
