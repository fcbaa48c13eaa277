// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.client.VD_asysad;

public class R_ProgressBar extends Rule {
	public R_ProgressBar(VD_asysad vd, ProgressBar progressBar) {
	}

	protected void apply(KernelEvent e) {
	}
}
