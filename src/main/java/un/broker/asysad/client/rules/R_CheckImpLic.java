package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;

/**
 * The items' import licences (box 44, LIC), on verify and before the final action: an item whose
 * commodity needs a licence (UN_TAR_REQ, type LIC) must name one; a licence named must be one of
 * UN_LIC_TAB valid on the declaration's date, held by the consignee and covering the item's
 * commodity, and the value and quantity the item writes off it (taken from the item's customs
 * value and supplementary quantity when not given) must not exceed the licence's.
 */
public class R_CheckImpLic extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_CheckImpLic(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		String consignee = doc.ds("CMP").ds("CON").de("COD").getString("").trim();
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			DataSet lic = itm.ds("LIC");
			String code = lic.de("COD").getString("").trim();
			String nb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
			String item = " (" + R_TaxesList.lng("item") + " " + i + ")";
			if (code.isEmpty()) {
				if (requirement(doc, itm, "LIC") != null)
					error(lic.de("COD"), R_TaxesList.lng("An import licence is required for the commodity") + " " + nb1 + item, e);
				continue;
			}
			Map<String, String> licence = licence(doc, code);
			if (licence == null)
				error(lic.de("COD"), R_TaxesList.lng("Unknown or expired import licence:") + " " + code + item, e);
			else if (!licence.get("CMP_COD").equalsIgnoreCase(consignee))
				error(lic.de("COD"), R_TaxesList.lng("The import licence is not the consignee's:") + " " + code + item, e);
			else if (!nb1.startsWith(licence.get("HS_PFX")))
				error(lic.de("COD"), R_TaxesList.lng("The import licence does not cover the commodity:") + " " + code + " / " + nb1 + item, e);
			else {
				if (lic.ds("AMT").de("VAL").getContent() == null)
					lic.ds("AMT").de("VAL").tryToSetContent(itm.ds("VIT").de("CIF").getContent());
				if (lic.ds("AMT").de("QTY").getContent() == null)
					lic.ds("AMT").de("QTY").tryToSetContent(((KNumberedSubDataSet) itm.ds("TAR").ds("SUP")).at(1).de("QTY").getContent());
				if (over(lic.ds("AMT").de("VAL").getBigDecimal(null), licence.get("LIC_VAL"))
						|| over(lic.ds("AMT").de("QTY").getBigDecimal(null), licence.get("LIC_QTY")))
					error(lic.de("COD"), R_TaxesList.lng("The item's value or quantity exceeds the import licence:") + " " + code + item, e);
			}
		}
	}

	/** An error; before the final action it also stops it. */
	private void error(Object field, String message, KernelEvent e) {
		setError(field, message, e);
		if (e.getID() == KernelEventConstants.FINAL_ACTION_REQUESTED.getID())
			e.consume();
	}

	static boolean over(BigDecimal used, String allowed) {
		return used != null && !allowed.isEmpty() && used.compareTo(new BigDecimal(allowed)) > 0;
	}

	/** The import licence of the code valid on the declaration's date, or null. */
	static Map<String, String> licence(Document doc, String code) {
		List<Map<String, String>> l = R_DoTaxation.rows(doc, "UN_LIC_TAB", new String[] { "LIC_COD" }, code);
		return l.isEmpty() ? null : l.get(0);
	}

	/** What the item's commodity needs of this type (UN_TAR_REQ: LIC licence, PHY certificate), or null. */
	static Map<String, String> requirement(Document doc, DataSet itm, String type) {
		String nb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
		for (Map<String, String> r : R_DoTaxation.rows(doc, "UN_TAR_REQ", new String[] { "REQ_TYP" }, type))
			if (!nb1.isEmpty() && nb1.startsWith(r.get("HS_PFX")))
				return r;
		return null;
	}
}
