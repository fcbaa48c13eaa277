/*
 * Form whose only page, VP_AttDoc, shows the items' attached documents, titled by a translated
 * key.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The documents attached to the items.
 */
public class VF_AttDoc extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_AttDoc() {
		super(lng("Att. Doc."));
	}

	public void initializePages() {
		// One page only; the tab strip is not forced visible below.
		addPage(new VP_AttDoc());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
