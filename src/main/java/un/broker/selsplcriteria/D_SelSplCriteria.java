package un.broker.selsplcriteria;

import java.math.BigDecimal;
import java.util.Date;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

import un.kernel.core.KDocument;
import un.kernel.core.KNumberedSubDataSet;

/**
 * Special (simplified) selectivity criterion: a header (office CUO, code COD, name NAM,
 * administration ADM, validity DAT, flow flags EXP/IMP, documentation DOC, lane LAN), its
 * conditions VAR, the rule generated from them (CRI, the parsed bytes) and, under TMP.CON, the
 * condition being typed with one operator/value pair per variable type.
 */
public class D_SelSplCriteria extends KDocument implements C_SelSplCriteria {

	private static final long serialVersionUID = 1L;

	/** One condition: variable description, syntax and type, operator, its label, value. */
	public static class Var extends KNumberedSubDocument {
		private static final long serialVersionUID = 1L;

		public Var() {
			for (String name : new String[] { "DSC", "STX", "TYP", "OPE", "LBL", "VAL" })
				normal().add(name);
		}
	}

	public D_SelSplCriteria() {
		super();
		add("COD");
		add("NAM");
		add("ADM");
		add("EXP", Boolean.class).tryToSetContent(false);
		add("IMP", Boolean.class).tryToSetContent(false);
		add("DOC");
		add("CRI");
		add("LNG");
		seg("CUO").add("COD");
		ds("CUO").add("NAM");
		seg("DAT").add("BEG", Date.class);
		ds("DAT").add("END", Date.class);
		seg("LAN").add("CLR", Integer.class);
		ds("LAN").add("STX");
		ds("LAN").add("EXC", Integer.class);

		DataSet con = seg("TMP").seg("CON");
		con.add("DSC");
		con.add("STX");
		con.add("TYP");
		Class<?>[] valueTypes = { String.class, BigDecimal.class, Date.class, String.class };
		String[] pairs = { "STR", "NBR", "DAT", "LST" };
		for (int i = 0; i < pairs.length; i++) {
			con.seg(pairs[i]).add("OPE", Integer.class).tryToSetContent(0);
			con.ds(pairs[i]).add("VAL", valueTypes[i]);
		}
		addData(new KNumberedSubDataSet("VAR", Var.class));
	}

	/** TMP.CON.<STR|NBR|DAT|LST>.OPE of the variable type, or null for UNKOWN. */
	public static DataField getOperatorField(D_SelSplCriteria doc, variableTypes type) {
		DataSet pair = pair(doc, type);
		return pair == null ? null : pair.de("OPE");
	}

	/** TMP.CON.<STR|NBR|DAT|LST>.VAL of the variable type, or null for UNKOWN. */
	public static DataField getValueField(D_SelSplCriteria doc, variableTypes type) {
		DataSet pair = pair(doc, type);
		return pair == null ? null : pair.de("VAL");
	}

	private static DataSet pair(D_SelSplCriteria doc, variableTypes type) {
		switch (type) {
		case STRING: return doc.ds("TMP").ds("CON").ds("STR");
		case NUMBER: return doc.ds("TMP").ds("CON").ds("NBR");
		case DATE: return doc.ds("TMP").ds("CON").ds("DAT");
		case LIST: return doc.ds("TMP").ds("CON").ds("LST");
		default: return null;
		}
	}
}
