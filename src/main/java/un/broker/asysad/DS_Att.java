package un.broker.asysad;

import java.util.Date;

import so.kernel.core.KNumberedSubDocument;

/**
 * A document attached to an item: code, name, authority (blank or EXEMPTION), reference, date,
 * the rule it answers, its image and the scanned document that holds it.
 */
public class DS_Att extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Att() {
		super();
		D_asysad.fields(normal(), null, "COD", "NAM", "AUT", "REF", "RUL", "IMG", "SCAN_EDOC");
		D_asysad.fields(normal(), Date.class, "DAT");
	}
}
