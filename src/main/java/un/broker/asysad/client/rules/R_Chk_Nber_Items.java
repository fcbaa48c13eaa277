package un.broker.asysad.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;

/**
 * On verify, the numbers that follow the items: the forms (box 3: this form, of the forms the
 * items take, one and then one per three items); and no item may be left empty in a declaration
 * of several items.
 */
public class R_Chk_Nber_Items extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) e.getDocument().ds("ITM");
		int count = items.countDocuments();
		DataSet frm = e.getDocument().ds("PTY").ds("FRM");
		if (frm.de("NBR").getContent() == null)
			frm.de("NBR").tryToSetContent(1);
		frm.de("TOT").tryToSetContent(1 + (Math.max(count, 1) + 1) / 3);
		for (int i = 1; count > 1 && i <= count; i++)
			if (((DS_Itm) items.getDocument(i)).isEmpty()) {
				setError(items.getDocument(i).ds("TAR").ds("HSC").de("NB1"), R_TaxesList.lng("Empty item: fill it or delete it") + " ("
						+ R_TaxesList.lng("item") + " " + i + ")", e);
			}
	}
}
