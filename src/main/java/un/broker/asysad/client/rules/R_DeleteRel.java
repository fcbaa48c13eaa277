package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * The links of the declaration to the previous documents it writes off (INT) are kept with the
 * declaration as saved: on verification a link whose item (ARC) is no longer in the declaration is
 * deleted, so that the write-off of that item is not recorded.
 */
public class R_DeleteRel extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_DeleteRel(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		KNumberedSubDataSet links = (KNumberedSubDataSet) doc.ds("INT");
		int items = ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments();
		for (int i = links.countDocuments(); i >= 1; i--) {
			int item = links.getDocument(i).de("ARC").getInt(0);
			if (item < 1 || item > items)
				links.deleteDocument(i);
		}
	}
}
