package un.broker.asysad;

import so.kernel.core.KNumberedSubDocument;

/**
 * A previous document written off by the declaration: its office, registration and year, the item of
 * it (tariff, origin, rank ART) and the quantities written off (net mass, units, packages), and the
 * current item (ARC) that writes it off.
 */
public class DS_Int extends KNumberedSubDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	public DS_Int() {
		super();
		D_asysad.fields(normal(), null, "IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT", "DEC.REF.YER", "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.NB5", "TAR.HSC.ART", "GDS.ORG.CTY", "VIT.WGT.NET", "SUP.QTY", "SUP.WST", "SUP.QTYN", "PCK.NBR", "ARC", "VAL.PRC", "VAL.CUR", "VIP.WGT.NET", "SPP.QTY", "PCP.NBR", "PRD.QTY");
	}
}
