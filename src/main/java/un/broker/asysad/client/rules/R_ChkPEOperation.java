package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * The post-entry operations (Retrieve, Query response, Validate query response) amend a
 * registered declaration only: one not registered (no registration number) does not verify.
 */
public class R_ChkPEOperation extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		String op = doc.getOperationClassName();
		if (!op.equals("Retrieve") && !op.equals("Query response") && !op.equals("Validate query response"))
			return;
		MessageDestination md = getList(new MessageDestination[] { doc.ds("IDE").ds("REG").de("SER"),
				doc.ds("IDE").ds("REG").de("NBR"), doc.ds("IDE").ds("REG").de("DAT") });
		if (doc.ds("IDE").ds("REG").de("NBR").getString("").trim().equals("")) {
			setError(md, lng("Post-entry is only possible on a registered declaration"), md, e);
			e.consume();
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
