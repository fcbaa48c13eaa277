package un.broker.inspact;

import so.kernel.core.KNumberedSubDocument;

/**
 * One query raised by the officer (QRY) with the declarant's response (RSE).
 */
public class DS_QueryResp extends KNumberedSubDocument implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public DS_QueryResp() {
		super();
		D_InspAct.addQueryRespFields(ds("normal"));
	}
}
