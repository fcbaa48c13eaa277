/*
 * The one form of the regional criteria window. It holds the page VP_SelRegCriteria, and its title
 * is translated.
 */
package un.broker.selregcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelRegCriteria extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_SelRegCriteria() {
		super(lng("Selectivity Regional Criteria"));
	}

	protected void initializePages() {
		this.addPage(new VP_SelRegCriteria());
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
