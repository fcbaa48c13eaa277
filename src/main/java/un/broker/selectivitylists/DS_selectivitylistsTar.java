package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the commodity code list.
 */
public class DS_selectivitylistsTar extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsTar() {
		super();
		add("COD");
	}
}
