package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A supplementary unit line of an item: unit code, name, quantity (line 1 is box 41, lines 2 and 3
 * the valuation note's units).
 */
public class DS_Sup extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Sup() {
		super();
		D_asysad.fields(normal(), null, "COD", "NAM");
		D_asysad.fields(normal(), BigDecimal.class, "QTY");
	}
}
