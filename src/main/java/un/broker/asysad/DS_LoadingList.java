package un.broker.asysad;

import java.math.BigDecimal;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * A line of the loading list: the item, the vehicle and container it is loaded in, the packages,
 * the goods and the transit document (T1) that covers it. The list itself holds the same fields
 * for the line being typed.
 */
public class DS_LoadingList extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_LoadingList() {
		super();
		line(normal());
	}

	/** The fields of a loading list line. */
	static void line(DataSet ldl) {
		D_asysad.fields(ldl, null, "TPT.NBR", "CTN.NBR", "PCK.TYP", "PCK.NAM", "GDS.DSC", "T1.NBR");
		D_asysad.fields(ldl, Integer.class, "ITM.NBR", "PCK.NBR", "T1.instanceId");
		D_asysad.fields(ldl, BigDecimal.class, "GDS.WGT");
	}
}
