package un.broker.asysad;

import java.util.Date;

import so.kernel.core.KNumberedSubDocument;

/**
 * A scanned document of the declaration (SCN) or of an item (SCN_ITM, with ITM): its date, reference
 * and stored instance, its document code and name, and who submitted it.
 */
public class DS_Scn extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Scn() {
		super();
		D_asysad.fields(normal(), null, "SCN.REF", "DOC.COD", "DOC.NAM", "OWN");
		D_asysad.fields(normal(), Date.class, "SCN.DAT");
		D_asysad.fields(normal(), Integer.class, "SCN.instanceId", "ITM");
	}
}
