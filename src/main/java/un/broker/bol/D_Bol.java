package un.broker.bol;

import un.kernel.core.KDocument;

/**
 * Waybill (bill of lading) of a manifest: its reference (REF), the manifest (MAN), the office
 * (CUO, its name CNA), the consignee (CON), the exporter (EXP), the goods (DSC), their packages
 * (PCK) and gross weight (WGT).
 */
public class D_Bol extends KDocument implements C_Bol {

	private static final long serialVersionUID = 1L;

	public D_Bol() {
		super();
		for (String name : new String[] { "REF", "MAN", "CUO", "CNA", "CON", "EXP", "DSC" })
			add(name);
		add("PCK", Integer.class);
		add("WGT", Double.class);
	}
}
