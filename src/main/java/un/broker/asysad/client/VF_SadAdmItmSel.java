package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

/**
 * The selectivity lanes given to the items by the other administrations.
 */
public class VF_SadAdmItmSel extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_SadAdmItmSel() {
		super(lng("Items administrations selectivity"));
	}

	public void initializePages() {
		addPage(new VP_SadAdmItmSel());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
