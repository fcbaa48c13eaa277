/*
 * Form with the single page VP_Compare for comparing the declaration's versions, under a
 * translated title.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The comparison of the declaration's versions.
 */
public class VF_Compare extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Compare() {
		super(lng("Compare versions"));
	}

	public void initializePages() {
		// VP_Compare is the form's only page, so its tab strip need not show.
		addPage(new VP_Compare());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
