package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.sharedUtils.WritingOffConfig;

/**
 * When an item's extended procedure is verified and it writes off a previous procedure, asks for
 * the previous document forms to be shown (event 2053).
 */
public class R_ValidateIntForm extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		String ext = e.getDataField().getString("").trim();
		if (WritingOffConfig.isValidProc(WritingOffConfig.getPreviousProcedure(ext)))
			e.getDocument().fire(new KernelEvent(e.getDocument(), 2053));
	}
}
