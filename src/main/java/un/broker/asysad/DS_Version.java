package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A stored version of the declaration, as listed for the comparison of versions.
 */
public class DS_Version extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Version() {
		super();
		D_asysad.fields(normal(), null, "VERSION", "DATE", "STATUS", "TRANSACTION", "OWNER", "WHO", "SIGNED");
	}
}
