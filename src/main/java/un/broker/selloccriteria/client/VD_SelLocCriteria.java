/*
 * Window of the local selectivity criteria, holding the single form VF_SelLocCriteria. Its title
 * is translated.
 */
package un.broker.selloccriteria.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;

public class VD_SelLocCriteria extends KVisualDocument implements Zoomable {

	private static final long serialVersionUID = 1L;

	public VD_SelLocCriteria() {
		super();
		this.setTitle(lng("Selectivity Local Criteria"));
	}

	public void initializeForms() {
		this.addForm(new VF_SelLocCriteria());
	}

	/**
	 * The English text is the translation key, looked up in the un.asybrk bundle.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
