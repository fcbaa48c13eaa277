/*
 * Defines a code (COD) and name (NAM) entry; D_selectivitylists builds its CTY list from this
 * class.
 */
package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the country list.
 */
public class DS_selectivitylistsCty extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsCty() {
		super();
		add("COD");
		add("NAM");
	}
}
