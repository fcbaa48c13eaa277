package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A container of a declaration (CTN row).
 */
public class DS_Ctn extends KNumberedSubDocument {

	private static final long serialVersionUID = 1L;

	public DS_Ctn() {
		super();
		normal().add("IDT");
		normal().add("TYP");
		normal().add("FUL");
		normal().add("GDS");
	}
}
