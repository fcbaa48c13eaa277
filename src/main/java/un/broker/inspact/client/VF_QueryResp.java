package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;

import un.broker.inspact.C_InspAct;

/**
 * The form "Query - Response": the queries raised on the declaration and the declarant's responses.
 */
public class VF_QueryResp extends VisualForm implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public VF_QueryResp() {
		super(lng("Query - Response"));
	}

	protected void initializePages() {
		addPage(new VP_QueryResp());
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
