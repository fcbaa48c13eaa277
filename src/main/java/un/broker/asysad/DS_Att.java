package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * An attached document of a declaration item (ITM.ATD.DOC row).
 */
public class DS_Att extends KNumberedSubDocument {

	private static final long serialVersionUID = 1L;

	public DS_Att() {
		super();
		normal().add("COD");
		normal().add("NAM");
	}
}
