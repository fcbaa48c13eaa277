package un.broker.asysad;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.ht.ReferenceTable;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Helpers of the declaration: the language columns of the reference tables, the flow of the
 * declaration, and reference checks on procedures and currencies.
 */
public class sadUtil implements C_asysad {

	/**
	 * Where a language's names are in the reference tables. The languages are those of the setting
	 * Client.Languages (the first by default): the first language's names are in the name column
	 * (offset 0, no suffix), the n-th language's n columns further with the suffix n ("CUO_NAM2").
	 * With Client.Languages.ShowAll=Y every language's names are shown together: suffix "4" for
	 * two languages, "5" for three.
	 *
	 * @return Integer column offset, String column suffix
	 */
	public static Object[] getLngIndexes(D_asysad doc, String lang) {
		List<String> languages = Arrays.asList(GlobalConfigUtilities.getProperty("Client.Languages", "en").split(","));
		if ("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty("Client.Languages.ShowAll")) && languages.size() > 1)
			return new Object[] { Integer.valueOf(0), String.valueOf(languages.size() + 2) };
		int i = Math.max(0, languages.indexOf(lang));
		return new Object[] { Integer.valueOf(i), i == 0 ? "" : String.valueOf(i + 1) };
	}

	/**
	 * The flow of the declaration from its model (IDE.TYP.SAD and IDE.TYP.PRC) in UN_MOD_TAB: 1
	 * import, 0 export, -1 unknown.
	 */
	public static int getSADFlow(Document doc) {
		String flow = find(doc, "UN_MOD_TAB", "MOD_FLW", new String[] { "MOD_COD", "CP1_COD" },
				new Object[] { doc.ds("IDE").ds("TYP").de("SAD").getString("").trim(), doc.ds("IDE").ds("TYP").de("PRC").getString("").trim() });
		return "1".equals(flow) ? 1 : "0".equals(flow) ? 0 : -1;
	}

	/**
	 * Whether the extended procedure's previous and requested procedures work with a warehouse
	 * (UN_CP4_TAB columns WHS_PRV and WHS_REQ).
	 *
	 * @return Boolean previous procedure with warehouse, Boolean requested procedure with warehouse
	 */
	public static Object[] isWhsActCodeServer(String extProc, D_asysad doc) {
		String[] keys = { "CP4_COD" };
		Object[] code = { extProc };
		return new Object[] { Boolean.valueOf("Y".equals(find(doc, "UN_CP4_TAB", "WHS_PRV", keys, code))),
				Boolean.valueOf("Y".equals(find(doc, "UN_CP4_TAB", "WHS_REQ", keys, code))) };
	}

	/** Whether the currency code is valid in UN_CUR_TAB. */
	public static boolean isCurCodValid(D_asysad doc, String code) {
		return !"".equals(code) && find(doc, "UN_CUR_TAB", "CUR_COD", new String[] { "CUR_COD" }, new Object[] { code }) != null;
	}

	/** A column of the table's row valid on the declaration's working date (PTY.WDE, else today). */
	private static String find(Document doc, String table, String column, String[] keys, Object[] values) {
		ReferenceTable t = ((KDocument) doc).getHistorizeSnapshot(table);
		Object wde = doc.ds("PTY").de("WDE").getContent();
		return t == null ? null : t.find(wde instanceof Date ? (Date) wde : new Date(), column, keys, values);
	}
}
