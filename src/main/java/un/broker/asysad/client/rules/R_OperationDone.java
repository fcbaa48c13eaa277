// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class R_OperationDone extends Rule {
	private static final R_OperationDone INSTANCE = new R_OperationDone();

	public static R_OperationDone sharedInstance() {
		return INSTANCE;
	}

	protected void apply(KernelEvent e) {
	}
}
