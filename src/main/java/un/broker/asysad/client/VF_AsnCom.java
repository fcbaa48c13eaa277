/*
 * Form with a single VP_AsnCom page, titled by the translated "Information Page" key.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The information page: the declaration's identification and its free comments.
 */
public class VF_AsnCom extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_AsnCom() {
		super(lng("Information Page"));
	}

	public void initializePages() {
		// The only page, so the form holds no tabs of its own to switch between.
		addPage(new VP_AsnCom());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		// False means the tab strip is not forced visible for this one page.
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
