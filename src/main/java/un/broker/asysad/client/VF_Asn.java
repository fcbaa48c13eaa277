/*
 * Form whose only page is VP_Asn, showing the assessment notice under a translated title.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The assessment notice of the declaration, read only.
 */
public class VF_Asn extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Asn() {
		// The title key is translated through IntlObj with the un.asybrk message set.
		super(lng("Asmt. Notice"));
	}

	public void initializePages() {
		addPage(new VP_Asn());
	}

	/**
	 * With one page, false keeps the tab strip from being forced visible.
	 */
	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
