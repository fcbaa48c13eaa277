/*
 * Window of the regional selectivity criteria, holding the single form VF_SelRegCriteria. Its
 * title is translated.
 */
package un.broker.selregcriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_SelRegCriteria extends KVisualDocument implements Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_SelRegCriteria() {
		super();
		this.setTitle(lng("Selectivity Regional Criteria"));
	}

	public void initializeForms() {
		this.addForm(new VF_SelRegCriteria());
	}

	/**
	 * The English text is the translation key, looked up in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
