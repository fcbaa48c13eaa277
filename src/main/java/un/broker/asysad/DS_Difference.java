package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A field that differs between two versions of the declaration: item number (NBR, for item fields),
 * code and name of the field, and its current and previous values.
 */
public class DS_Difference extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Difference() {
		super();
		D_asysad.fields(normal(), null, "NBR", "COD", "NAM", "CURRENTVAL", "PREVIOUSVAL");
	}
}
