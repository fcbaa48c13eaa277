package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A product whose entries do not suffice for the automatic write-off: its code (ECC) and the
 * quantity lacking (QTY).
 */
public class DS_IntReq extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_IntReq() {
		super();
		D_asysad.fields(normal(), null, "ECC");
		D_asysad.fields(normal(), BigDecimal.class, "QTY");
	}
}
