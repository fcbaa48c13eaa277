package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A selectivity control section: the section, its examiner, the criteria that selected it, the
 * time the work was completed (as the server gives it, shown formatted), the check flag and the
 * comments.
 */
public class DS_Sections extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Sections() {
		super();
		D_asysad.fields(normal(), null, "NAM", "EXA.COD", "EXA.TYP", "CRI.COD", "CRI.DOC", "CMT", "DAT");
		D_asysad.fields(normal(), Boolean.class, "FLG");
	}
}
