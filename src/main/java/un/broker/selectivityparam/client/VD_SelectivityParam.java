/*
 * Window of the selectivity parameters, holding the single form VF_SelectivityParam. Its title is
 * translated.
 */
package un.broker.selectivityparam.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_SelectivityParam extends KVisualDocument implements Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_SelectivityParam() {
		super();
		this.setTitle(lng("Selectivity Parameters"));
	}

	public void initializeForms() {
		this.addForm(new VF_SelectivityParam());
	}

	/**
	 * The English text is the translation key, looked up in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
