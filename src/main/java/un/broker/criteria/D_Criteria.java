package un.broker.criteria;

import un.kernel.core.KDocument;
import un.kernel.core.KNumberedSubDataSet;

/**
 * The selection criteria that hit a declaration item (CRI), as the server binds them, and the one
 * the user selected: its code, text and flow flags.
 */
public class D_Criteria extends KDocument implements C_Criteria {

	private static final long serialVersionUID = 1L;

	public D_Criteria() {
		super();
		add("COD");
		add("TXT");
		add("IMP", Boolean.class);
		add("EXP", Boolean.class);
		addData(new KNumberedSubDataSet("CRI", DS_Itm.class));
	}
}
