package un.broker.detailexitnote;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * An item let out by the exit note: the declaration item (SAD.ITM, assessment SAD.ASS.ALL), its
 * packages and weight, and what exited of them (SAD.PCK.EXT: container, packages, weight, seal).
 */
public class DS_Itm extends KNumberedSubDocument implements C_DetailExitNote {

	private static final long serialVersionUID = 1L;

	public DS_Itm() {
		super();
		DataSet sad = normal().seg("SAD");
		DataSet pck = sad.seg("PCK");
		DataSet ext = pck.seg("EXT");
		ext.seg("CTN").add("IDE");
		ext.add("NBR", Integer.class);
		ext.add("GRS", Double.class);
		ext.add("SEL");
		pck.add("NBR", Integer.class);
		pck.seg("TYP").add("NAM");
		pck.add("MK1");
		pck.add("MK2");
		sad.seg("WGT").add("GRS", Double.class);
		sad.seg("ASS").add("ALL");
		sad.add("ITM", Integer.class);
	}
}
