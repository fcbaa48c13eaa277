package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A tax line of an item: tax code, base, rate, amount and mode of payment.
 */
public class DS_Tax extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Tax() {
		super();
		D_asysad.fields(normal(), null, "COD", "MOP");
		D_asysad.fields(normal(), BigDecimal.class, "BSE", "RAT", "AMT");
	}
}
