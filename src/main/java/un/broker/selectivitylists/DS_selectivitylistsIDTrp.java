package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the transport identity list.
 */
public class DS_selectivitylistsIDTrp extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsIDTrp() {
		super();
		add("COD");
	}
}
