package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.KNumberedSubDocument;

/**
 * A container of the declaration: item number, container number, type, empty/full indicator, goods,
 * weight and the packages it holds.
 */
public class DS_Ctn extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Ctn() {
		super();
		D_asysad.fields(normal(), null, "IDT", "TYP", "FUL", "GDS", "PKG.TYP");
		D_asysad.fields(normal(), Integer.class, "ITM.NBR", "PKG.NBR");
		D_asysad.fields(normal(), BigDecimal.class, "WTC", "PKG.WGT");
	}
}
