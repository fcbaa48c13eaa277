package un.broker.inspact;

import so.kernel.core.KNumberedSubDocument;

/**
 * One free-text information line of the act, with who wrote it and when.
 */
public class DS_InfoItm extends KNumberedSubDocument implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public DS_InfoItm() {
		super();
		D_InspAct.addInfoFields(ds("normal"));
	}
}
