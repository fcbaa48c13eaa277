package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * Deletes the container of the line chosen in the containers table (event 6580, the line's item,
 * container number and packages first in its Object[]).
 */
public class R_DelCtn extends Rule {

	private static final long serialVersionUID = 1L;

	private static final String[] KEYS = { "ITM.NBR", "IDT", "PKG.NBR" };

	private final transient D_asysad doc;

	public R_DelCtn(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		Object[] line = (Object[]) e.getSource();
		KNumberedSubDataSet ctn = (KNumberedSubDataSet) doc.ds("CTN");
		for (int i = 1; i <= ctn.countDocuments(); i++) {
			DataSet row = ctn.getDocument(i);
			boolean same = true;
			for (int k = 0; k < KEYS.length && same; k++)
				same = text(line[k]).equals(text(((DataField) row.getData(KEYS[k])).getContent()));
			if (same) {
				ctn.deleteDocument(i);
				return;
			}
		}
	}

	private static String text(Object o) {
		return o == null ? "" : DataField.format(o).trim();
	}
}
