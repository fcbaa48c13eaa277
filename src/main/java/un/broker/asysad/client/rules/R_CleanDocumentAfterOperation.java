package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * After an operation is done: the entries typed but not added to their lists (previous document,
 * attached document, container, vehicle, scans) are emptied, and the document, now sent, is marked
 * to be cleaned, so that closing it releases it at once.
 */
public class R_CleanDocumentAfterOperation extends Rule {

	protected void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		for (String buffer : new String[] { "TEM", "SCNTMP", "SCNITMTMP" })
			doc.ds(buffer).clear();
		doc.setMarkedToBeCleaned(true);
	}
}
