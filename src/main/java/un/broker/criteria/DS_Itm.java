package un.broker.criteria;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

/**
 * One selection criterion that hit the declaration item: its code, level, validity, random flag,
 * item, lane colour, flow flags, text and office.
 */
public class DS_Itm extends KNumberedSubDocument implements C_Criteria {

	private static final long serialVersionUID = 1L;

	public DS_Itm() {
		super();
		DataSet n = normal();
		for (String name : new String[] { "COD", "LVL", "RDM", "ITM", "CLR", "TXT" })
			n.add(name);
		n.add("IMP", Boolean.class);
		n.add("EXP", Boolean.class);
		n.seg("BEG").add("DAT", Date.class);
		n.seg("END").add("DAT", Date.class);
		n.seg("CUO").add("COD");
		n.ds("CUO").add("NAM");
	}
}
