package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the container number list.
 */
public class DS_selectivitylistsCtn extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsCtn() {
		super();
		add("COD");
	}
}
