package un.broker.asysad.client.rules;

import un.broker.asysad.D_asysad;

/**
 * The principal responsible for the transit (box 50, TRS.RSP) is a registered company: its code
 * fills its name and address, as R_ChkCmp does for the declaration's companies.
 */
public class R_ChkPrp extends R_ChkCmp {

	private static final long serialVersionUID = 1L;

	public R_ChkPrp(D_asysad doc) {
		super(doc, "Principal code incorrect");
	}
}
