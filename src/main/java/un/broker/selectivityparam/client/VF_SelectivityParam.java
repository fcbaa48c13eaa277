/*
 * The one form of the selectivity parameters window. It holds the page VP_SelectivityParam, and
 * its title is translated.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_SelectivityParam extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_SelectivityParam() {
		super(lng("Selectivity Parameters"));
	}

	protected void initializePages() {
		this.addPage(new VP_SelectivityParam());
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
