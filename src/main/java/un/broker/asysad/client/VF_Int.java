/*
 * Form with a single VP_Int page under a localized title; the form is hidden before the page is
 * added.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

public class VF_Int extends VisualForm {

	/** Create a new VF_Int. */
	public VF_Int() {
		super();

		char acute = Character.toChars(233)[0];
		setName(lng("Previous document"));
	}

	public void initializePages() {
		VP_Int vp = new VP_Int();
		
		setVisible(false);

		addPage(vp);
	}
	
	/**
	 * Resolves a key under un.asybrk through IntlObj.
	 */
	public static String lng(String prop) {
		return IntlObj.createMessage("un.asybrk", prop);
	}
}
