package un.broker.asysad.client.rules;

import javax.swing.SwingUtilities;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.adtcommons.client.visual.AWGCUtil;
import un.broker.asysad.D_asysad;

/**
 * When the document closes: a document already marked to be cleaned (by its window's closing or
 * by a done operation) is released once every rule of the closing has run; otherwise it is marked,
 * and its window's closing releases it.
 */
public class R_CleanDocumentIfClosing extends Rule {

	protected void apply(KernelEvent e) {
		final D_asysad doc = (D_asysad) e.getDocument();
		if (!doc.isMarkedToBeCleaned()) {
			doc.setMarkedToBeCleaned(true);
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AWGCUtil.ripDataSet(doc);
			}
		});
	}
}
