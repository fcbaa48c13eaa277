package un.broker.selloccriteria;

import un.broker.selregcriteria.D_SelRegCriteria;

/**
 * Local selectivity criterion: a regional criterion's fields plus the office (CUO) it applies in.
 */
public class D_SelLocCriteria extends D_SelRegCriteria implements C_SelLocCriteria {

	private static final long serialVersionUID = 1L;

	public D_SelLocCriteria() {
		super();
		seg("CUO").add("COD");
		ds("CUO").add("NAM");
	}
}
