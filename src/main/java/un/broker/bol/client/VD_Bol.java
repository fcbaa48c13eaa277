/*
 * Top-level waybill view: its title comes from the un.asybrk messages, and initializeForms adds
 * VF_Bol as its one form.
 */
package un.broker.bol.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.bol.C_Bol;

public class VD_Bol extends KVisualDocument implements C_Bol {

	private static final long serialVersionUID = 1L;

	public VD_Bol() {
		super();
		this.setTitle(lng("Waybill"));
	}

	public void initializeForms() {
		this.addForm(new VF_Bol());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
