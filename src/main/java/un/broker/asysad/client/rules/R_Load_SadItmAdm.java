// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;

public class R_Load_SadItmAdm implements RuleInterface {
	public void execute(KernelEvent e) {
	}
}
