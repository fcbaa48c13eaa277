/*
 * Top-level exit note view, titled from the un.asybrk messages, with one form, VF_DetailExitNote,
 * whose selected page DC_DetailExitNote reads to bind the item deletion rule.
 */
package un.broker.detailexitnote.client;

import so.i18n.IntlObj;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.detailexitnote.C_DetailExitNote;

public class VD_DetailExitNote extends KVisualDocument implements C_DetailExitNote {

	private static final long serialVersionUID = 1L;

	public VD_DetailExitNote() {
		super();
		this.setTitle(lng("Exit Note"));
	}

	public void initializeForms() {
		this.addForm(new VF_DetailExitNote());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
