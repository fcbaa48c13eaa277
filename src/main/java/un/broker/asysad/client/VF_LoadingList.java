package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The loading list of the declaration.
 */
public class VF_LoadingList extends VisualForm {

	private static final long serialVersionUID = 1L;

	/** The form's title, as the rules look the form up. */
	public static final String FORM_TITLE = lng("Loading List");

	public VF_LoadingList() {
		super(FORM_TITLE);
	}

	public void initializePages() {
		addPage(new VP_LoadingList());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
