/*
 * Form shown for an item selected at random; VD_Criteria adds it when CRI has no rows, and it
 * builds VP_Random as its page.
 */
package un.broker.criteria.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Random extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Random() {
		super(lng("Random selection"));
	}

	protected void initializePages() {
		this.addPage(new VP_Random());
	}

	/**
	 * This form holds a single page.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
