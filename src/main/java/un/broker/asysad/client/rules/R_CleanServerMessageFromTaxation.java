package un.broker.asysad.client.rules;

import so.kernel.client.DocumentHost;
import so.kernel.client.VisualDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * After every verification, passed or not (DOCUMENT_ALWAYS_VERIFY): the message a taxation left in
 * the declaration's window (the progress label the server's notifications write, 11094) is
 * cleared and the window's progress bar hidden, so that no stale taxation message stays shown.
 */
public class R_CleanServerMessageFromTaxation extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_CleanServerMessageFromTaxation(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		VisualDocument window = DocumentHost.get().getWindow(doc);
		if (!(window instanceof VD_asysad))
			return;
		ProgressBar pb = ((VD_asysad) window).getProgressBar();
		ClientProgressBarFactory.setLabel("", pb);
		ClientProgressBarFactory.setValue(0, pb);
		ClientProgressBarFactory.hideProgressBar(pb);
	}
}
