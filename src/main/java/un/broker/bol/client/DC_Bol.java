package un.broker.bol.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.KernelEventConstants;

import un.broker.bol.C_Bol;
import un.broker.bol.D_Bol;
import un.broker.bol.client.rules.AR_GetUncuo;

public class DC_Bol extends ClientDocument implements C_Bol {

	/**
	 * The office code looks up the office name on the server once typed.
	 */
	void initRules(D_Bol doc) {
		doc.de("CUO").addRule(new AR_GetUncuo(doc), KernelEventConstants.DATA_VERIFY);
	}
}
