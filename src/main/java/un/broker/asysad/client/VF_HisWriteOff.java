/*
 * Form with a single VP_HisWriteOff page, titled with the localized write-off message, whose tab
 * pane is not forced to stay visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_HisWriteOff extends VisualForm {
	private static final long serialVersionUID = 1L;

	/**
	 * Create a new VF_HisWriteOff. 
	 */
	public VF_HisWriteOff() {
		super();
		
		setName(lng("Write off"));
	}

	public void initializePages() {
		addPage(new VP_HisWriteOff());
	}

	public boolean isTabbedPaneAlwaysVisible() {
		return false;
	}

	/**
	 * Resolves a key through IntlObj under un.asybrk.
	 */
	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
