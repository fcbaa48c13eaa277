package un.broker.inspact;

import java.util.Date;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;

import un.kernel.core.KDocument;
import un.kernel.core.KNumberedSubDataSet;

/**
 * Inspection act of a declaration: the office and registration key of the declaration with the
 * data copied from it (SAD), the examination findings (JFRD, typed in FTMP), the information lines
 * (JINF, typed in ITMP), the queries with their responses (QINF, typed in QTMP), the conform flag
 * and, under TMP, what the server tells about re-routing and offences.
 */
public class D_InspAct extends KDocument implements C_InspAct {

	private static final long serialVersionUID = 1L;

	private static final String[] FRD = { "COD", "NAM", "SEG", "FLD", "ITM", "SDS_RNK", "CUR", "NEW", "DOM", "AGR",
			"USR", "TDAT", "FLG" };
	private static final String[] INF = { "INF", "USR", "TDAT", "FLG" };
	private static final String[] QRY = { "INF", "DAT", "OFF", "FLG" };
	private static final String[] RSE = { "INF", "REP", "DAT" };

	public D_InspAct() {
		super();
		add("USR");
		add("LNG");
		add("CFM", Boolean.class);
		add("WDE", Date.class);
		add("SAD_RTE_OPE");
		add("INF");
		seg("IDE").seg("CUO").add("COD");
		ds("IDE").ds("CUO").add("NAM");

		DataSet sad = seg("SAD");
		sad.seg("DEC").add("COD");
		sad.ds("DEC").add("NAM");
		sad.ds("DEC").seg("REF").add("YEA");
		sad.ds("DEC").ds("REF").add("NBR");
		for (String ref : new String[] { "REG", "AST" }) {
			sad.seg(ref).add("SER");
			sad.ds(ref).add("NBR");
			sad.ds(ref).add("DAT", Date.class);
		}
		sad.seg("AMT").add("REV", Double.class);
		sad.ds("AMT").add("RFD", Double.class);
		sad.add("MOD");
		sad.add("ITM", Integer.class);
		sad.add("LCK").tryToSetContent("0");
		sad.add("SID", Integer.class);
		sad.add("FLW", Integer.class);
		sad.add("COL");
		sad.add("TMP_COL");

		DataSet tmp = seg("TMP");
		tmp.add("FLG", Boolean.class);
		tmp.add("COL");
		tmp.seg("SOR").add("SAD");
		tmp.ds("SOR").add("IID", Integer.class);
		tmp.ds("SOR").add("AUT", Boolean.class);

		addFrdFields(seg("FTMP")).add("CHK", Integer.class);
		addData(new KNumberedSubDataSet("JFRD", DS_FrdItm.class));
		addInfoFields(seg("ITMP")).add("CHK", Integer.class);
		addData(new KNumberedSubDataSet("JINF", DS_InfoItm.class));
		addQueryRespFields(seg("QTMP"));
		addData(new KNumberedSubDataSet("QINF", DS_QueryResp.class));
		for (int i = 1; i <= 6; i++) {
			seg("FRD").seg("FR" + i).add("COD");
		}

		// The declaration is read again whenever the act's keys are verified or the act opens, and
		// before the finding rules read it when another act open at once has read its own since.
		R_OCRetrieve retrieve = new R_OCRetrieve(this);
		addRule(retrieve, KernelEventConstants.DOCUMENT_INIT);
		ds("IDE").addRule(retrieve, KernelEventConstants.DATA_VERIFY);
		ds("SAD").addRule(retrieve, KernelEventConstants.DATA_VERIFY);
		addRule(retrieve.ifAnotherActRead, 1044);
		for (String field : new String[] { "SEG", "FLD", "ITM" }) {
			ds("FTMP").de(field).addRule(retrieve.ifAnotherActRead, KernelEventConstants.DATA_VERIFY);
		}
	}

	static DataSet addFrdFields(DataSet ds) {
		for (String name : FRD) {
			ds.add(name);
		}
		ds.de("SDS_RNK").setType(Integer.class);
		ds.de("AGR").setType(Boolean.class);
		ds.de("FLG").setType(Integer.class);
		return ds;
	}

	static DataSet addInfoFields(DataSet ds) {
		for (String name : INF) {
			ds.add(name);
		}
		ds.de("FLG").setType(Integer.class);
		return ds;
	}

	static DataSet addQueryRespFields(DataSet ds) {
		for (String name : QRY) {
			ds.seg("QRY").add(name);
		}
		ds.ds("QRY").de("FLG").setType(Integer.class);
		for (String name : RSE) {
			ds.seg("RSE").add(name);
		}
		return ds;
	}

	/**
	 * Copies a fraud line from src to dst; either side may be FTMP, a JFRD row or a row's normal.
	 */
	public static void fillFrdItm(DataSet src, DataSet dst) {
		copy(src, dst, FRD);
	}

	/**
	 * Copies an information line from src to dst; with a null src the line in dst is cleared.
	 */
	public static void fillInfoItm(DataSet src, DataSet dst) {
		copy(src, dst, INF);
	}

	/**
	 * Copies a query line from src to dst. Each party writes its own side only: the officer the
	 * query (QRY), the declarant the response (RSE).
	 */
	public static void fillQueryRespItm(DataSet src, DataSet dst, boolean isDecl) {
		String side = isDecl ? "RSE" : "QRY";
		copy(src.ds(side), dst.ds(side), isDecl ? RSE : QRY);
	}

	private static void copy(DataSet src, DataSet dst, String[] names) {
		for (String name : names) {
			if (dst.de(name) == null) continue;
			Object value = (src == null || src.de(name) == null) ? null : src.de(name).getContent();
			dst.de(name).tryToSetContent(value);
		}
	}
}
