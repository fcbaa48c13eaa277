package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The entries a declaration writes off, typed by the declarant (same page as the previous documents).
 */
public class VF_ATT extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_ATT() {
		super(lng("Previous doc"));
	}

	public void initializePages() {
		addPage(new VP_Int());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
