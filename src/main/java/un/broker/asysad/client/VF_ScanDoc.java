/*
 * Form holding one VP_ScanDoc page under a localized title, with its tab pane not forced to stay
 * visible.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.asysad.C_asysad;

public class VF_ScanDoc extends VisualForm implements C_asysad {

	private static final long serialVersionUID = 1L;

	/**
	 * Create a new VF_ScanDoc. 
	 */
	public VF_ScanDoc() {
		super();

		setName(lng("Scan. Doc."));
	}

	public void initializePages() {
		VP_ScanDoc vp = new VP_ScanDoc();

		addPage(vp);
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return(false);
	}
	
	/**
	 * Looks the key up through IntlObj under un.asybrk.
	 */
	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
