package un.broker.inspact;

import so.kernel.core.KNumberedSubDocument;

/**
 * One examination finding (fraud line) of the act: the error code, where it is on the
 * declaration (segment, field, item, supplementary rank, path), the current and response values,
 * who wrote it and when.
 */
public class DS_FrdItm extends KNumberedSubDocument implements C_InspAct {

	private static final long serialVersionUID = 1L;

	public DS_FrdItm() {
		super();
		D_InspAct.addFrdFields(ds("normal"));
	}
}
