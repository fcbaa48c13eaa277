/*
 * Form showing one VP_ATTAuto page under a localized title; the form is hidden before its page is
 * added.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_ATTAuto extends VisualForm {

	/** Create a new VF_ATTAuto. */
	public VF_ATTAuto() {
		super();
		
		setName(lng("Entrants"));
	}

	public void initializePages() {
		VP_ATTAuto vp = new VP_ATTAuto();
		
		setVisible(false);

		addPage(vp);
	}
	
	public boolean isTabbedPaneAlwaysVisible() {
		return(false);
	}
	
	/**
	 * Resolves a title key through IntlObj under un.asybrk.
	 */
	public static String lng(String prop) {
		return IntlObj.createMessage("un.asybrk", prop);
	}
}
