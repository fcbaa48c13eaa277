/*
 * The one form of the local criteria window. It holds the page VP_SelLocCriteria, and its title is
 * translated.
 */
package un.broker.selloccriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelLocCriteria extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_SelLocCriteria() {
		super(lng("Selectivity Local Criteria"));
	}

	protected void initializePages() {
		this.addPage(new VP_SelLocCriteria());
	}

	/**
	 * This form holds a single page.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * The English title serves as the key in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
