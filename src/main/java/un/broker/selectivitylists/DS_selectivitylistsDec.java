/*
 * Defines a code (COD) and name (NAM) entry; D_selectivitylists builds its DEC list from this
 * class.
 */
package un.broker.selectivitylists;

import so.kernel.core.SubDocument;

/**
 * One entry of the declarant list.
 */
public class DS_selectivitylistsDec extends SubDocument implements C_selectivitylists {

	private static final long serialVersionUID = 1L;

	public DS_selectivitylistsDec() {
		super();
		add("COD");
		add("NAM");
	}
}
