// PLACEHOLDER issue-7
package un.broker.asysad;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import un.adtcommons.visual.ProgressBar;

public class R_DoTaxation extends Rule {
	public R_DoTaxation(D_asysad doc, String mode, ProgressBar progressBar) {
	}

	protected void apply(KernelEvent e) {
	}
}
