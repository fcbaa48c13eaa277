// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import un.broker.asysad.client.VD_asysad;

public class R_Load_HisWriteOff implements RuleInterface {
	public R_Load_HisWriteOff(VD_asysad vd) {
	}

	public void execute(KernelEvent e) {
	}
}
