package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the assessment's item tax totals: tax code, description, amount, mode of payment.
 */
public class DS_AstTax extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_AstTax() {
		super();
		D_asysad.fields(normal(), null, "COD", "DSC", "MOP");
		D_asysad.fields(normal(), BigDecimal.class, "AMT");
	}
}
