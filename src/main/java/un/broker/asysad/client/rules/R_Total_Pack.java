package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * On verify, the total packages (box 6, PTY.NBR.PCK): the items' packages (box 31, PCK.NBR) added
 * up fill it when it is empty, and must be what it says when it is given.
 */
public class R_Total_Pack extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) e.getDocument().ds("ITM");
		int total = 0;
		for (int i = 1; i <= items.countDocuments(); i++)
			total += items.getDocument(i).ds("PCK").de("NBR").getInt(0);
		DataField box6 = e.getDocument().ds("PTY").ds("NBR").de("PCK");
		if (box6.getContent() == null)
			box6.tryToSetContent(total);
		else if (box6.getInt(0) != total) {
			setError(box6, R_TaxesList.lng("The total packages differ from the items' packages:") + " " + box6.getInt(0) + " / " + total, e);
		}
	}
}
