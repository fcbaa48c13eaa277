package un.broker.detailexitnote.client.rules;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.kernel.core.KNumberedSubDataSet;

/**
 * Removes from the exit note the item whose values are those of the line deleted on the page. The
 * event carries the line's values, one per path of the item (under the row's normal).
 */
public class R_Itm_Del extends Rule implements C_DetailExitNote {

	private final Object[] paths;

	public R_Itm_Del(Object[] paths) {
		this.paths = paths;
	}

	protected void apply(KernelEvent e) {
		if (!(e.getData() instanceof Object[]))
			return;
		Object[] lineRef = (Object[]) e.getData();
		D_DetailExitNote doc = (D_DetailExitNote) e.getDocument();
		KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
		for (int rank = 1; rank <= itm.countDocuments(); rank++) {
			KNumberedSubDocument row = itm.getDocument(rank);
			if (sameLine(row, lineRef)) {
				itm.deleteDocument(row);
				return;
			}
		}
	}

	private boolean sameLine(KNumberedSubDocument row, Object[] lineRef) {
		for (int i = 0; i < paths.length; i++) {
			Data d = row.ds("normal").getData(paths[i]);
			if (!text(d == null ? null : d.getContent()).equals(text(lineRef[i])))
				return false;
		}
		return true;
	}

	private static String text(Object value) {
		return value == null ? "" : DataField.format(value).trim();
	}
}
