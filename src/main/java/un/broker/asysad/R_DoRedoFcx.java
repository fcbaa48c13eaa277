package un.broker.asysad;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.client.rules.R_SetVDT;
import un.kernel.util.AWBigDecimal;

/**
 * The national amounts of the valuation recomputed on verify from the foreign amounts and the
 * exchange rates of their currencies (UN_RAT_TAB on the declaration's date), for the general
 * segment (VGS) and each item (VIT); an item's invoice amount gives its price (box 42; in the
 * global modes it is typed in the general currency the item's lines take). In the global working
 * modes the general costs are shared over the items by their price (mode 0) or their gross mass
 * (mode 1); in the item mode (2) the general amounts are the items' sums. Then each item's added
 * costs, customs (CIF) and statistical values and value details (R_SetVDT), and the general
 * totals. A currency without a rate, or global values that no item price or mass can share, is
 * an error.
 */
public class R_DoRedoFcx extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		redo(doc);
		check(doc.ds("VGS"), e);
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++)
			check(items.getDocument(i).ds("VIT"), e);
		if (!doc.isVal_Wrk(2) && weights(doc).signum() == 0)
			for (String cost : D_asysad.COSTS)
				if (doc.ds("VGS").ds(cost).ds("AMT").de("NMU").getContent() != null) {
					setError(doc.ds("VGS").de("WRK"), lng(doc.isVal_Wrk(1) ? "No item gross mass to share the global values by"
							: "No item price to share the global values by"), e);
					return;
				}
	}

	/** A foreign amount (not zero) whose currency has no rate is an error on the currency. */
	private void check(DataSet values, KernelEvent e) {
		for (String cost : D_asysad.COSTS) {
			DataSet cur = values.ds(cost).ds("CUR");
			if (values.ds(cost).ds("AMT").de("FCX").getBigDecimal(BigDecimal.ZERO).signum() != 0 && cur.de("RAT").getContent() == null) {
				setError(cur.de("COD"), lng("No exchange rate for the currency") + " '" + cur.de("COD").getString("").trim() + "'", e);
			}
		}
	}

	/** Recomputes the national amounts and values of the declaration (see the class). */
	public static void redo(D_asysad doc) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		DataSet vgs = doc.ds("VGS");
		convert(doc, vgs);
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			DataSet vit = itm.ds("VIT");
			convert(doc, vit);
			if (vit.ds("INV").ds("AMT").de("NMU").getContent() != null)
				itm.ds("TAR").de("PRI").tryToSetContent(vit.ds("INV").ds("AMT").de("NMU").getContent());
		}
		BigDecimal weights = weights(doc);
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			DataSet vit = itm.ds("VIT");
			if (!doc.isVal_Wrk(2))
				for (String cost : D_asysad.COSTS) {
					BigDecimal global = vgs.ds(cost).ds("AMT").de("NMU").getBigDecimal(null);
					vit.ds(cost).ds("AMT").de("NMU").tryToSetContent(global == null || weights.signum() == 0 ? null
							: nmu(global.multiply(weight(doc, itm)).divide(weights, 10, RoundingMode.HALF_UP)));
				}
		}
		BigDecimal cst = null;
		BigDecimal cif = null;
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			DataSet vit = itm.ds("VIT");
			BigDecimal inv = vit.ds("INV").ds("AMT").de("NMU").getBigDecimal(null);
			BigDecimal added = sadUtil.getSADFlow(doc) == 0 ? sum(vit, "IFR").subtract(sum(vit, "DED"))
					: sum(vit, "EFR", "IFR", "INS", "OTC").subtract(sum(vit, "DED"));
			boolean valued = inv != null || added.signum() != 0;
			BigDecimal value = valued ? (inv == null ? added : inv.add(added)) : null;
			vit.de("CST").tryToSetContent(valued ? added : null);
			vit.de("CIF").tryToSetContent(value);
			vit.de("STV").tryToSetContent(value);
			if (valued) {
				vit.de("DCU").tryToSetContent(vgs.de("DCU").getContent());
				new R_SetVDT(doc, itm).apply(null);
				cst = added.add(cst == null ? BigDecimal.ZERO : cst);
				cif = value.add(cif == null ? BigDecimal.ZERO : cif);
			}
		}
		if (doc.isVal_Wrk(2))
			for (String cost : D_asysad.COSTS) {
				BigDecimal total = null;
				for (int i = 1; i <= items.countDocuments(); i++) {
					BigDecimal v = items.getDocument(i).ds("VIT").ds(cost).ds("AMT").de("NMU").getBigDecimal(null);
					if (v != null)
						total = v.add(total == null ? BigDecimal.ZERO : total);
				}
				vgs.ds(cost).ds("AMT").de("NMU").tryToSetContent(total);
			}
		vgs.de("CST").tryToSetContent(cst);
		vgs.de("CIF").tryToSetContent(cif);
	}

	/** Rate and national amount of each value line from its currency and foreign amount. */
	private static void convert(D_asysad doc, DataSet values) {
		for (String cost : D_asysad.COSTS) {
			DataSet c = values.ds(cost);
			String cur = c.ds("CUR").de("COD").getString("").trim();
			List<Map<String, String>> r = R_DoTaxation.rows(doc, "UN_RAT_TAB", new String[] { "CUR_COD" }, cur);
			BigDecimal rate = cur.isEmpty() || r.isEmpty() ? null : new BigDecimal(r.get(0).get("RAT_EXC"));
			BigDecimal fcx = c.ds("AMT").de("FCX").getBigDecimal(null);
			c.ds("CUR").de("RAT").tryToSetContent(rate);
			c.ds("AMT").de("NMU").tryToSetContent(fcx == null || rate == null ? null : nmu(fcx.multiply(rate)));
		}
	}

	/** What an item's share of the global values goes by: its price (mode 0) or gross mass (mode 1). */
	private static BigDecimal weight(D_asysad doc, DataSet itm) {
		DataField w = doc.isVal_Wrk(1) ? itm.ds("VIT").ds("WGT").de("GRS") : itm.ds("TAR").de("PRI");
		return w.getBigDecimal(BigDecimal.ZERO);
	}

	private static BigDecimal weights(D_asysad doc) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 1; i <= items.countDocuments(); i++)
			total = total.add(weight(doc, items.getDocument(i)));
		return total;
	}

	private static BigDecimal sum(DataSet vit, String... costs) {
		BigDecimal s = BigDecimal.ZERO;
		for (String cost : costs)
			s = s.add(vit.ds(cost).ds("AMT").de("NMU").getBigDecimal(BigDecimal.ZERO));
		return s;
	}

	private static BigDecimal nmu(BigDecimal amount) {
		return new AWBigDecimal(amount, "NMU");
	}

	private static String lng(String key) {
		return IntlObj.createMessage("un.asybrk", key);
	}
}
