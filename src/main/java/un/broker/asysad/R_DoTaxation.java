package un.broker.asysad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.kernel.util.AWBigDecimal;

/**
 * Taxation of the declaration on verify, done here on the client from the server's tariff tables:
 * each item's values first (R_DoRedoFcx), then its tax lines (ITM.TAX.LIN) from the tax lines of
 * its tariff (UN_TAR_TAX: tax code, base and rate; a line with a tariff specification code applies
 * to the items of that code only), its supplementary unit (box 41) and its total; the assessment
 * notice's item tax lines (AST.ITX, by tax code and mode of payment) and total, the declaration's
 * global taxes (GTX.GLT from UN_GTX_TAB) and the amounts FIN.AMT (global taxes, total, and to be
 * paid: the taxes whose mode of payment is paid, UN_MOP_TAB). The base of a line is the item's
 * customs value (VAL), its supplementary quantity (QTY, the rate is per unit) or the customs value
 * with the item's taxes before it (CUM).
 */
public class R_DoTaxation extends Rule {

	private static final long serialVersionUID = 1L;

	/** Mode of payment of a tax line when the item's procedure gives none. */
	private static final String PAID = "1";

	private final transient D_asysad doc;
	private final String mode;
	private final transient ProgressBar progressBar;

	public R_DoTaxation(D_asysad doc, String mode, ProgressBar progressBar) {
		this.doc = doc;
		this.mode = mode;
		this.progressBar = progressBar;
	}

	@Override
	protected void apply(KernelEvent e) {
		R_DoRedoFcx.redo(doc);
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		ClientProgressBarFactory.displayProgressBar(progressBar, lng("Taxation") + " (" + mode + ")");
		Map<String, BigDecimal> itemTaxes = new LinkedHashMap<String, BigDecimal>();
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal toPay = BigDecimal.ZERO;
		for (int i = 1; i <= items.countDocuments(); i++) {
			ClientProgressBarFactory.setValue(100 * i / items.countDocuments(), progressBar);
			DataSet tax = items.getDocument(i).ds("TAX");
			KNumberedSubDataSet lin = (KNumberedSubDataSet) tax.ds("LIN");
			List<Object[]> lines = taxItem((DS_Itm) items.getDocument(i), e);
			BigDecimal itemTotal = null;
			for (int j = 1; j <= Math.max(lin.countDocuments(), lines.size()); j++) {
				Object[] line = j <= lines.size() ? lines.get(j - 1) : new Object[5];
				DataSet row = lin.at(j);
				for (int c = 0; c < 5; c++)
					row.de(new String[] { "COD", "BSE", "RAT", "AMT", "MOP" }[c]).tryToSetContent(line[c]);
				if (line[0] == null)
					continue;
				BigDecimal amount = (BigDecimal) line[3];
				itemTotal = amount.add(itemTotal == null ? BigDecimal.ZERO : itemTotal);
				itemTaxes.merge(line[0] + "\t" + line[4], amount, BigDecimal::add);
				if (isPaid(doc, (String) line[4]))
					toPay = toPay.add(amount);
			}
			tax.de("AMT").tryToSetContent(itemTotal);
			total = total.add(itemTotal == null ? BigDecimal.ZERO : itemTotal);
		}
		KNumberedSubDataSet itx = (KNumberedSubDataSet) doc.ds("AST").ds("ITX");
		int j = 0;
		for (Map.Entry<String, BigDecimal> t : itemTaxes.entrySet()) {
			String[] codMop = t.getKey().split("\t");
			fill(itx.at(++j), codMop[0], t.getValue()).de("MOP").tryToSetContent(codMop[1]);
		}
		for (j++; j <= itx.countDocuments(); j++)
			fill(itx.at(j), null, null).de("MOP").tryToSetContentNull();
		doc.ds("AST").de("TOT").tryToSetContent(total);

		KNumberedSubDataSet glt = (KNumberedSubDataSet) doc.ds("GTX").ds("GLT");
		BigDecimal fees = BigDecimal.ZERO;
		j = 0;
		for (Map<String, String> g : rows(doc, "UN_GTX_TAB", new String[0])) {
			String model = g.get("MOD_COD");
			if (!model.isEmpty() && !model.equals(doc.ds("IDE").ds("TYP").de("SAD").getString("").trim()))
				continue;
			BigDecimal amount = new BigDecimal(g.get("GTX_AMT"));
			fill(glt.at(++j), g.get("TAX_COD"), amount);
			fees = fees.add(amount);
		}
		for (j++; j <= glt.countDocuments(); j++)
			fill(glt.at(j), null, null);
		DataSet amt = doc.ds("FIN").ds("AMT");
		amt.de("FEE").tryToSetContent(fees);
		amt.de("DTY").tryToSetContent(total.add(fees));
		amt.de("TBP").tryToSetContent(toPay.add(fees));
		boolean due = toPay.add(fees).signum() > 0 && doc.ds("IDE").ds("RCP").de("NBR").getString("").trim().isEmpty();
		doc.ds("AST").de("SIT").tryToSetContent(lng(due ? "to be paid:" : "paid:") + "  ");
		ClientProgressBarFactory.hideProgressBar(progressBar);
		// The totals' labels and the assessment notice's rows follow the new lines
		doc.fire(new KernelEvent(doc, 2058));
	}

	/**
	 * The tax lines of an item: {code, base, rate, amount, mode of payment}; none for an item
	 * without a commodity code, or in error (the error is set on the field to correct).
	 */
	private List<Object[]> taxItem(DS_Itm itm, KernelEvent e) {
		List<Object[]> lines = new ArrayList<Object[]>();
		DataSet hsc = itm.ds("TAR").ds("HSC");
		if (hsc.de("NB1").getString("").trim().isEmpty())
			return lines;
		Map<String, String> tariff = tariff(doc, itm);
		if (tariff == null) {
			setError(hsc.de("NB1"), lng("Commodity code not in the tariff:") + " " + hsc.de("NB1").getString("").trim() + " "
					+ hsc.de("NB2").getString("").trim() + " (" + lng("item") + " " + itm.getRank() + ")", e);
			return lines;
		}
		DataSet sup = unit(doc, itm, tariff);
		BigDecimal cif = itm.ds("VIT").de("CIF").getBigDecimal(BigDecimal.ZERO);
		BigDecimal before = BigDecimal.ZERO;
		String mop = itm.ds("TAX").de("MOP").getString("").trim();
		for (Map<String, String> t : taxLines(doc, itm)) {
			BigDecimal rate = new BigDecimal(t.get("TAX_RAT"));
			String base = t.get("TAX_BSE");
			BigDecimal amount;
			BigDecimal value;
			if ("QTY".equals(base)) {
				value = sup.de("QTY").getBigDecimal(null);
				if (value == null) {
					setError(sup.de("QTY"), lng("Supplementary quantity required for the tax") + " " + t.get("TAX_COD") + " ("
							+ lng("item") + " " + itm.getRank() + ")", e);
					return new ArrayList<Object[]>();
				}
				amount = value.multiply(rate);
			} else {
				value = "CUM".equals(base) ? cif.add(before) : cif;
				amount = value.multiply(rate).movePointLeft(2);
			}
			amount = new AWBigDecimal(amount, "NMU");
			before = before.add(amount);
			lines.add(new Object[] { t.get("TAX_COD"), value, rate, amount, mop.isEmpty() ? PAID : mop });
		}
		return lines;
	}

	private DataSet fill(DataSet row, String code, BigDecimal amount) {
		row.de("COD").tryToSetContent(code);
		row.de("DSC").tryToSetContent(code == null ? null : description(code));
		row.de("AMT").tryToSetContent(amount);
		return row;
	}

	private String description(String taxCode) {
		List<Map<String, String>> t = rows(doc, "UN_TAX_TAB", new String[] { "TAX_COD" }, taxCode);
		return t.isEmpty() ? taxCode : t.get(0).get("TAX_DSC");
	}

	/** Whether the taxes of this mode of payment are to be paid (UN_MOP_TAB; an unknown mode is). */
	private static boolean isPaid(Document doc, String mop) {
		List<Map<String, String>> m = rows(doc, "UN_MOP_TAB", new String[] { "MOP_COD" }, mop);
		return m.isEmpty() || "Y".equals(m.get(0).get("MOP_PAY"));
	}

	/**
	 * The tariff line of the item's commodity code (NB1: HS6 code and first precision; NB2: the
	 * national precision, any when blank) on the declaration's date, or null.
	 */
	public static Map<String, String> tariff(Document doc, DataSet itm) {
		String nb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
		String nb2 = itm.ds("TAR").ds("HSC").de("NB2").getString("").trim();
		if (nb1.length() != 8)
			return null;
		List<Map<String, String>> t = nb2.isEmpty()
				? rows(doc, "UN_TAR_TAB", new String[] { "HS6_COD", "TAR_PR1" }, nb1.substring(0, 6), nb1.substring(6))
				: rows(doc, "UN_TAR_TAB", new String[] { "HS6_COD", "TAR_PR1", "TAR_PR2" }, nb1.substring(0, 6), nb1.substring(6), nb2);
		return t.isEmpty() ? null : t.get(0);
	}

	/** The tax lines of the item's tariff line that apply to its tariff specification code (NB5). */
	public static List<Map<String, String>> taxLines(Document doc, DataSet itm) {
		Map<String, String> tariff = tariff(doc, itm);
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		if (tariff == null)
			return lines;
		String nb5 = itm.ds("TAR").ds("HSC").de("NB5").getString("").trim();
		for (Map<String, String> t : rows(doc, "UN_TAR_TAX", new String[] { "HS6_COD", "TAR_PR1", "TAR_PR2" }, tariff.get("HS6_COD"),
				tariff.get("TAR_PR1"), tariff.get("TAR_PR2")))
			if (t.get("TSC_COD").isEmpty() || t.get("TSC_COD").equalsIgnoreCase(nb5))
				lines.add(t);
		return lines;
	}

	/** Box 41 of the item from its tariff line: the supplementary unit's code and name. */
	public static DataSet unit(Document doc, DataSet itm, Map<String, String> tariff) {
		DataSet sup = ((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1);
		String uom = tariff.get("UOM_COD1");
		List<Map<String, String>> u = rows(doc, "UN_UOM_TAB", new String[] { "UOM_COD" }, uom);
		sup.de("COD").tryToSetContent(uom);
		sup.de("NAM").tryToSetContent(u.isEmpty() ? null : u.get(0).get("UOM_DSC"));
		return sup;
	}

	/**
	 * The rows of a reference table valid on the declaration's working date (PTY.WDE, else today)
	 * whose key columns hold the values, as column name to value.
	 */
	public static List<Map<String, String>> rows(Document doc, String table, String[] keys, Object... values) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		ReferenceTable t = ((KDocument) doc).getHistorizeSnapshot(table);
		if (t == null)
			return out;
		Object wde = doc.ds("PTY").de("WDE").getContent();
		String[] columns = t.getColumns();
		for (String[] r : t.rows(wde instanceof Date ? (Date) wde : new Date())) {
			boolean match = true;
			for (int k = 0; k < keys.length && match; k++)
				match = r[t.column(keys[k])].trim().equalsIgnoreCase(values[k] == null ? "" : values[k].toString().trim());
			if (!match)
				continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int c = 0; c < columns.length; c++)
				row.put(columns[c], c < r.length ? r[c].trim() : "");
			out.add(row);
		}
		return out;
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
