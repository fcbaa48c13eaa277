package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The sections of the selectivity control and their results.
 */
public class VF_SelCtl extends VisualForm {

	private static final long serialVersionUID = 1L;

	/** The form's title, as the rules look the form up. */
	public static final String FORM_TITLE = lng("Selectivity control");

	public VF_SelCtl() {
		super(FORM_TITLE);
	}

	public void initializePages() {
		addPage(new VP_SelCtl());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
