/*
 * Reached from a change of an item's quota code: it reads the code's rows of UN_QTA_TAB through
 * R_DoTaxation.rows, checks the first row against the item's commodity, then totals the quota's
 * use over all the items and compares it with the row's QTA_QTY.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.client.VD_asysad;

/**
 * An item's tariff quota (TAR.QTA.COD changed): the quota must be one of UN_QTA_TAB on the
 * declaration's date, for the item's HS6 code, and the supplementary quantities (box 41) of the
 * declaration's items under that quota must not exceed its quantity.
 */
public class R_ChkQuota extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_ChkQuota(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataField field = e.getDataField();
		// Null when the changed field is not inside an item; the item's rank numbers the messages.
		DS_Itm itm = (DS_Itm) field.getAncestor(DS_Itm.class);
		String code = field.getString("").trim();
		if (itm == null || code.isEmpty())
			return;
		List<Map<String, String>> quota = R_DoTaxation.rows(doc, "UN_QTA_TAB", new String[] { "QTA_COD" }, code);
		String nb1 = itm.ds("TAR").ds("HSC").de("NB1").getString("").trim();
		String item = " (" + R_TaxesList.lng("item") + " " + itm.getRank() + ")";
		if (quota.isEmpty()) {
			setError(field, R_TaxesList.lng("Unknown tariff quota:") + " " + code + item, e);
			return;
		}
		// Only the first row counts, and matching is by prefix: an HS6_COD of 010121 covers an NB1
		// of 01012100.
		if (!nb1.startsWith(quota.get(0).get("HS6_COD"))) {
			setError(field, R_TaxesList.lng("The tariff quota does not cover the commodity:") + " " + code + " / " + nb1 + item, e);
			return;
		}
		// The total includes the changed item itself, matches codes ignoring case, and takes an
		// empty first supplementary quantity as zero.
		BigDecimal used = BigDecimal.ZERO;
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet tar = items.getDocument(i).ds("TAR");
			if (code.equalsIgnoreCase(tar.ds("QTA").de("COD").getString("").trim()))
				used = used.add(((KNumberedSubDataSet) tar.ds("SUP")).at(1).de("QTY").getBigDecimal(BigDecimal.ZERO));
		}
		BigDecimal allowed = new BigDecimal(quota.get(0).get("QTA_QTY"));
		// With two items of 600 under a quota of 1000, the total is 1200 and the error is set on
		// the changed field only.
		if (used.compareTo(allowed) > 0)
			setError(field, R_TaxesList.lng("The quantities under the tariff quota exceed it:") + " " + code + " " + used.toPlainString()
					+ " > " + allowed.toPlainString() + item, e);
	}
}
