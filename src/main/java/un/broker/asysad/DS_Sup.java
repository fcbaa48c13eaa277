package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A supplementary unit of a declaration item (ITM.TAR.SUP row).
 */
public class DS_Sup extends KNumberedSubDocument {

	private static final long serialVersionUID = 1L;

	public DS_Sup() {
		super();
		normal().add("COD");
		normal().add("NAM");
		normal().add("QTY");
	}
}
