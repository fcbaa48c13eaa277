package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A container line taken from the waybill: container number, gross mass, goods, packages and what
 * remains of the packages and weight.
 */
public class DS_CtnLine extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_CtnLine() {
		super();
		D_asysad.fields(normal(), null, "IDT", "GDS.DSC", "PCK.COD", "PCK.NAM");
		D_asysad.fields(normal(), Integer.class, "PCK.NBR", "REM.PKA");
		D_asysad.fields(normal(), BigDecimal.class, "GRS", "REM.WGA");
	}
}
