/*
 * Defines a code (COD) and name (NAM) entry; D_selectivitylists builds its CMP list from this
 * class.
 */
package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the company list.
 */
public class DS_selectivitylistsCmp extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsCmp() {
		super();
		add("COD");
		add("NAM");
	}
}
