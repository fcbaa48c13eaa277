package un.broker.admitmsel;

import un.kernel.core.KDocument;

/**
 * The selectivity of an item by another administration (binder "un.asybrk B_AdmItmSel"), which
 * the declaration lists and opens.
 */
public class D_AdmItmSel extends KDocument {

	private static final long serialVersionUID = 1L;
}
