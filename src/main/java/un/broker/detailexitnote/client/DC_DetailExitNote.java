package un.broker.detailexitnote.client;

import so.kernel.client.ClientDocument;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.broker.detailexitnote.client.rules.R_Itm_Del;

public class DC_DetailExitNote extends ClientDocument implements C_DetailExitNote {

	/**
	 * "Delete Item" on the gate pass page fires 2032 with the values of the line, in the order of
	 * the page's item columns.
	 */
	void initRules(D_DetailExitNote doc, VD_DetailExitNote vd) {
		VP_Gsg page = (VP_Gsg) vd.getForm(VF_DetailExitNote.NAME).getSelectedPage();
		doc.addRule(new R_Itm_Del(page.dataNames), 2032);
	}
}
