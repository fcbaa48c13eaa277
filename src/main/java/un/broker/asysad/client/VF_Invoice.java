package un.broker.asysad.client;

import so.i18n.IntlObj;

/**
 * The invoice and the costs of the declaration: its general valuation, under the title the rules
 * show and hide.
 */
public class VF_Invoice extends VF_Val {

	private static final long serialVersionUID = 1L;

	public VF_Invoice() {
		super(IntlObj.createMessage("un.asybrk", "Invoice"));
	}
}
