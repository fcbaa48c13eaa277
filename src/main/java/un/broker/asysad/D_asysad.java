package un.broker.asysad;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TimeZone;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

import un.kernel.core.KDocument;
import un.kernel.core.KNumberedSubDataSet;

/**
 * Declaration (SAD) document: the general segment (IDE, PTY, CMP, DEC, GEN, TPT, FIN, VGS, TRS,
 * AST, ...), the items (ITM) and the other numbered lists (containers, loading list, vehicles,
 * scanned documents, selectivity sections, previous documents, version comparison), and under
 * TEM, SCNTMP and SCNITMTMP the entries being typed before they are added to a list.
 */
public class D_asysad extends KDocument implements C_asysad {

	private static final long serialVersionUID = 1L;

	/** Labels of the valuation working modes, by the value of VGS.WRK. */
	public String[] vgs_wrk = { "Global values, shared by value", "Global values, shared by weight", "Item values" };

	private boolean markedToBeCleaned;

	public D_asysad() {
		super();
		fields(this, null, "IDE.CUO.COD", "IDE.CUO.NAM", "IDE.TYP.SAD", "IDE.TYP.PRC", "IDE.TYP.TRS", "IDE.REG.SER",
				"IDE.REG.NBR", "IDE.MAN", "IDE.BAR", "IDE.AST.SER", "IDE.AST.NBR", "IDE.RCP.SER", "IDE.RCP.NBR", "IDE.PST.NBR",
				"IDE.PST.TMP.TY1", "IDE.PST.TMP.TY2", "PTY.FLW", "PTY.WDE", "PTY.OAS", "PTY.PLC", "PTY.COL.DSC", "PTY.COL.IND",
				"CMP.NAM", "CMP.EXP.COD", "CMP.EXP.NAM", "CMP.CON.COD", "CMP.CON.NAM", "CMP.FIS.COD", "CMP.FIS.NAM", "DEC.COD",
				"DEC.NAM", "DEC.LIC", "DEC.REP", "DEC.REF.YER", "DEC.REF.NBR", "GEN.CAP", "GEN.FRE", "GEN.CTY.FLT",
				"GEN.CTY.TRD", "GEN.CTY.ORG", "GEN.CTY.EPT.COD", "GEN.CTY.EPT.NAM", "GEN.CTY.EPT.CRG", "GEN.CTY.DES.COD",
				"GEN.CTY.DES.NAM", "GEN.CTY.DES.CRG", "GEN.TPT.NAM", "GEN.TPT.MOT.COD", "GEN.TPT.NAT.COD", "TPT.LOC",
				"TPT.LOP.COD", "TPT.LOP.NAM", "TPT.CUO.COD", "TPT.CUO.NAM", "TPT.TOD.COD", "TPT.TOD.PLC", "TPT.TOD.SIT",
				"TPT.MOT.INL", "TPT.MOT.DPA.NAM", "TPT.MOT.DPA.CTY", "TPT.MOT.BRD.NAM", "TPT.MOT.BRD.CTY", "TPT.MOT.BRD.COD",
				"TPT.NBR", "TPT.CUR", "FIN.ACC", "FIN.MPN", "FIN.PIN.TMP", "FIN.BNK.COD", "FIN.BNK.NAM", "FIN.BNK.BRA",
				"FIN.BNK.FRE", "FIN.TOP.COD", "FIN.TOP.NAM", "FIN.TRA.NA1", "FIN.TRA.NA2", "FIN.GTY.NAM", "VGS.DCU",
				"TRS.CTL", "TRS.COF", "TRS.SLS.NBR", "TRS.SLS.IDE", "TRS.RSP.COD", "TRS.RSP.NAM", "TRS.RSP.REP", "TRS.SGT.PLC",
				"TRS.DES.CUO", "TRS.DES.NAM", "TRS.DES.CTY", "AST.RYR", "AST.AYR", "AST.CMP", "AST.NAM", "AST.STN", "AST.STS",
				"AST.SIT", "WHS.COD", "RLS.CUO.COD", "RLS.CUO.NAM", "BLK.VIN", "LBL.CUO.CLR", "LBL.CUO.BRD", "LBL.FLT.FL1",
				"LBL.FLT.FL2", "LBL.VDT", "LBL.DPA", "LBL.LOP", "LBL.AST", "USR.CUO", "USR.DEC", "XML", "HIS", "ADM",
				"LOGIN_NAME", "SCAN.COD", "SCAN.NAM", "VID");
		// The user's language, the prepayment PIN as lodged (hashed), the stamps of the lodging
		fields(this, null, "LNG", "FIN.PIN.PIN", "STM.BRO", "STM.CUS");
		fields(this, Date.class, "IDE.REG.DAT", "IDE.AST.DAT", "IDE.RCP.DAT", "PTY.CDE", "FIN.GTY.DAT", "TRS.LIM",
				"TRS.SGT.DAT", "AST.STD");
		fields(this, Integer.class, "PTY.FRM.NBR", "PTY.FRM.TOT", "PTY.NBR.ITM", "PTY.NBR.PCK", "PTY.NBR.LDL", "PTY.PAG",
				"VGS.WRK", "WHS.TIM", "RLO.NBR");
		fields(this, BigDecimal.class, "GEN.VDT", "TPT.VAL", "FIN.GTY.AMT", "FIN.AMT.MNL", "FIN.AMT.FEE", "FIN.AMT.DTY",
				"FIN.AMT.TBP", "VGS.CST", "VGS.CIF", "VGS.WGT.GRS", "VGS.TOT.GRS", "VGS.TOT.NMU", "VGS.TOT.FCX", "AST.TOT");
		for (String cost : COSTS)
			fields(ds("VGS").seg(cost), BigDecimal.class, "AMT.FCX", "AMT.NMU", "CUR.RAT");
		for (String cost : COSTS)
			fields(ds("VGS").ds(cost), null, "CUR.COD");
		fields(this, Boolean.class, "TPT.CTF", "TPT.SBL", "PTY.EXPRESS");
		fields(this, TimeZone.class, "PTY.TMZ");

		// Entries being typed: previous document, attached document, container, vehicle
		DataSet tem = seg("TEM");
		fields(tem, null, "ART", "SER", "RNB", "COD", "DAT", "QTY", "ARC", "NB1", "NB2", "NB5", "CTY", "EXT", "NET", "NETI",
				"NETR", "NBR", "NBRI", "NBRR", "QTYI", "QTYR", "VLU", "VLC", "CTC", "N1C", "N2C", "HSM", "ATD.COD", "ATD.NAM",
				"ATD.AUT", "ATD.REF", "ATD.IMG", "ATD.RUL", "ATD.SCAN_EDOC", "CTN.IDT", "CTN.IDT1", "CTN.IDT2", "CTN.TYP",
				"CTN.FUL", "CTN.GDS", "CTN.PKG.TYP");
		fields(tem, Integer.class, "ATD.ITM", "ATD.RNK", "CTN.ITN", "CTN.PKG.NBR");
		fields(tem, Date.class, "ATD.DAT");
		fields(tem, BigDecimal.class, "CTN.WTC", "CTN.PKG.WGT");
		tem.addData(new KNumberedSubDataSet("TEM", DS_Int.class));
		DS_Vehicle.vehicle(tem.seg("VEH"));
		tem.ds("VEH").add("TMP", Boolean.class);
		for (String tmp : new String[] { "SCNTMP", "SCNITMTMP" }) {
			fields(seg(tmp), null, "REF", "OWN", "DOC.COD", "DOC.NAM");
			fields(ds(tmp), Date.class, "DAT");
			fields(ds(tmp), Integer.class, "instanceId");
		}
		ds("SCNITMTMP").add("ITM", Integer.class);

		// Assessment, global taxes, version comparison
		KNumberedSubDataSet itx = (KNumberedSubDataSet) ds("AST").addData(new KNumberedSubDataSet("ITX", DS_AstTax.class));
		itx.at(14);
		KNumberedSubDataSet glt = (KNumberedSubDataSet) seg("GTX").addData(new KNumberedSubDataSet("GLT", DS_Gtx.class));
		glt.at(5);
		for (String v : new String[] { "CURRENT", "PREVIOUS" })
			fields(seg("COMPARE").seg(v), null, "VER", "TRANSACTION", "STATUS");

		// Numbered lists
		addData(new KNumberedSubDataSet("ITM", DS_Itm.class));
		addData(new KNumberedSubDataSet("CTN", DS_Ctn.class));
		addData(new KNumberedSubDataSet("CTNLINE", DS_CtnLine.class));
		KNumberedSubDataSet ldl = (KNumberedSubDataSet) addData(new KNumberedSubDataSet("LDL", DS_LoadingList.class));
		DS_LoadingList.line(ldl);
		addData(new KNumberedSubDataSet("VEH", DS_Vehicle.class));
		addData(new KNumberedSubDataSet("SCN", DS_Scn.class));
		addData(new KNumberedSubDataSet("SCN_ITM", DS_Scn.class));
		addData(new KNumberedSubDataSet("SEC", DS_Sections.class));
		addData(new KNumberedSubDataSet("INT", DS_Int.class));
		addData(new KNumberedSubDataSet("DETAILS", DS_Version.class));
		addData(new KNumberedSubDataSet("DIFFGEN", DS_Difference.class));
		addData(new KNumberedSubDataSet("DIFFITM", DS_Difference.class));

		// Items, previous documents and write-off: the lines that keep items from being added or
		// deleted while present (LIN), the owner of the previous documents when it is not this
		// declaration's company (LNK.PRV.OWN), and the taxes of the previous documents written off,
		// pro rata (ATX), and the products lacking entries for the automatic write-off (INT_REQ).
		addData(new KNumberedSubDataSet("LIN", KNumberedSubDocument.class));
		addData(new KNumberedSubDataSet("INT_REQ", DS_IntReq.class));
		fields(this, null, "LNK.PRV.OWN");
		addData(new KNumberedSubDataSet("ATX", DS_Gtx.class));

		// Operations: selectivity flags of the office (middle event 330), the assigned section and
		// examiners, the payment of a simplified declaration
		fields(this, Boolean.class, "FLGSELAFTASS", "FLGGSEL", "SSAD.PTF");
		fields(this, null, "EXA.SEC", "EXA.CEX", "EXA.EXA", "SSAD.PAY.CHG", "SSAD.PAY.TND", "SSAD.PAY.TYP", "SSAD.PAY.REF",
				"SSAD.PAY.BNK");
	}

	/** The six value lines of the valuation: invoice, freights, insurance, other costs, deductions. */
	static final String[] COSTS = { "INV", "EFR", "IFR", "INS", "OTC", "DED" };

	/** Adds the fields of the dotted paths under the data set, with the data sets on the way. */
	static void fields(DataSet root, Class<?> type, String... paths) {
		for (String path : paths) {
			String[] parts = path.split("\\.");
			DataSet ds = root;
			for (int i = 0; i < parts.length - 1; i++)
				ds = ds.seg(parts[i]);
			ds.add(parts[parts.length - 1], type);
		}
	}

	/** Whether the valuation works in the given mode (VGS.WRK). */
	public boolean isVal_Wrk(int mode) {
		return ds("VGS").de("WRK").getInt(-1) == mode;
	}

	public boolean isMarkedToBeCleaned() {
		return markedToBeCleaned;
	}

	public void setMarkedToBeCleaned(boolean markedToBeCleaned) {
		this.markedToBeCleaned = markedToBeCleaned;
	}
}
