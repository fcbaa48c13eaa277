package un.broker.asysad.client.rules;

import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/** On verify, the number of items of the declaration is shown in box 5 (PTY.NBR.ITM). */
public class R_Nber_Items extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		e.getDocument().ds("PTY").ds("NBR").de("ITM").tryToSetContent(((KNumberedSubDataSet) e.getDocument().ds("ITM")).countDocuments());
	}
}
