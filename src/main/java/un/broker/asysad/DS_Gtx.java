package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A global tax line of the declaration: tax code, description, amount.
 */
public class DS_Gtx extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Gtx() {
		super();
		D_asysad.fields(normal(), null, "COD", "DSC");
		D_asysad.fields(normal(), BigDecimal.class, "AMT");
	}
}
