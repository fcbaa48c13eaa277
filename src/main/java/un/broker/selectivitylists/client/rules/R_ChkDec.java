package un.broker.selectivitylists.client.rules;

import un.broker.selectivitylists.C_selectivitylists;

/**
 * Checks that the declarant code typed for a new entry exists and fills its name; an unknown code
 * is an error and leaves the name empty.
 */
public class R_ChkDec extends R_ChkCmp implements C_selectivitylists {

	public R_ChkDec() {
		super(2575, "Declarant code incorrect");
	}
}
