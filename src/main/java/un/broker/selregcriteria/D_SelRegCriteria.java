package un.broker.selregcriteria;

import java.util.Date;

import un.kernel.core.KDocument;

/**
 * Regional selectivity criterion: code, administration, validity, flow flags, documentation and the
 * rule typed in the criteria language (CRI, the parsed bytes).
 */
public class D_SelRegCriteria extends KDocument implements C_SelRegCriteria {

	private static final long serialVersionUID = 1L;

	public D_SelRegCriteria() {
		super();
		add("COD");
		add("ADM");
		add("EXP", Boolean.class).tryToSetContent(false);
		add("IMP", Boolean.class).tryToSetContent(false);
		add("DOC");
		add("CRI");
		seg("DAT").add("BEG", Date.class);
		ds("DAT").add("END", Date.class);
	}
}
