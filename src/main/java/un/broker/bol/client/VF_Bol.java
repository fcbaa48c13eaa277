/*
 * Waybill form, titled from the un.asybrk messages, that builds VP_Bol as its page.
 */
package un.broker.bol.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Bol extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Bol() {
		super(lng("Waybill"));
	}

	protected void initializePages() {
		this.addPage(new VP_Bol());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
