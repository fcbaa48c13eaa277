// PLACEHOLDER issue-7
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XMLSpec;
import un.broker.asysad.D_asysad;

public class R_ExportAndKeepSaving extends Rule {
	public R_ExportAndKeepSaving(D_asysad doc, Document2XMLSpec spec) {
	}

	protected void apply(KernelEvent e) {
	}
}
