package un.broker.asysad.client.rules;

import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.sadUtil;
import un.broker.asysad.client.VD_asysad;

/**
 * The agreement a national procedure needs: when a national procedure (TAR.PRC.NAT) is granted by
 * agreement (it has agreements in UN_AGR_TAB), the declaration's company (the exporter for an
 * export, else the consignee) must hold one on the declaration's date covering the item's
 * commodity code and, where the agreement names one, its previous warehouse (LNK.PRV.WHS).
 * Checked for its item when one of these fields is verified; constructed without an item, for
 * every item when the declaration's window opens.
 */
public class R_NatAgreeNew extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient DataSet itm;

	public R_NatAgreeNew(D_asysad doc, VD_asysad vd) {
		this(doc, vd, null);
	}

	public R_NatAgreeNew(D_asysad doc, VD_asysad vd, DataSet itm) {
		this.doc = doc;
		this.itm = itm;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++)
			if (itm == null || itm == items.getDocument(i))
				check(items.getDocument(i), i, e);
	}

	private void check(DataSet item, int rank, KernelEvent e) {
		String nat = item.ds("TAR").ds("PRC").de("NAT").getString("").trim();
		List<Map<String, String>> agreements = R_DoTaxation.rows(doc, "UN_AGR_TAB", new String[] { "CP3_COD" }, nat);
		if (nat.isEmpty() || agreements.isEmpty())
			return;
		String company = doc.ds("CMP").ds(sadUtil.getSADFlow(doc) == 0 ? "EXP" : "CON").de("COD").getString("").trim();
		String nb1 = item.ds("TAR").ds("HSC").de("NB1").getString("").trim();
		String whs = item.ds("LNK").ds("PRV").de("WHS").getString("").trim();
		for (Map<String, String> a : agreements)
			if (a.get("CMP_COD").equalsIgnoreCase(company) && nb1.startsWith(a.get("HS_PFX"))
					&& (a.get("WHS_COD").isEmpty() || a.get("WHS_COD").equalsIgnoreCase(whs)))
				return;
		setError(item.ds("TAR").ds("PRC").de("NAT"), R_TaxesList.lng("No agreement of the company for the national procedure") + " " + nat
				+ ": " + company + " / " + nb1 + (whs.isEmpty() ? "" : " / " + whs) + " (" + R_TaxesList.lng("item") + " " + rank + ")", e);
	}
}
