package un.broker.writeoff.historic;

import un.kernel.core.KDocument;

/**
 * A write-off of the declaration, as its history lists them.
 */
public class D_HisWriteOff extends KDocument {

	private static final long serialVersionUID = 1L;
}
