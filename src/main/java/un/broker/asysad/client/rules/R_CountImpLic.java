/*
 * Totals per licence code what the items write off, then checks each total once against the
 * licence row R_CheckImpLic.licence returns; one error per licence exceeded.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * On verify, the import licences used by several items: the values and quantities the items write
 * off one licence (box 44, LIC.AMT) are added up and must not exceed the licence's (UN_LIC_TAB).
 */
public class R_CountImpLic extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_CountImpLic(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		Map<String, BigDecimal[]> used = new LinkedHashMap<String, BigDecimal[]>();
		// First item naming each code, whose code field carries the error; insertion order keeps
		// errors in item order.
		Map<String, DataSet> first = new LinkedHashMap<String, DataSet>();
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet lic = items.getDocument(i).ds("LIC");
			String code = lic.de("COD").getString("").trim();
			// An item without a licence code writes off nothing.
			if (code.isEmpty())
				continue;
			first.putIfAbsent(code, lic);
			// Index 0 sums values, index 1 quantities; a missing amount counts as zero, so items 1
			// and 3 on licence L with values 100 and 250 give u[0] = 350.
			BigDecimal[] u = used.computeIfAbsent(code, c -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			u[0] = u[0].add(lic.ds("AMT").de("VAL").getBigDecimal(BigDecimal.ZERO));
			u[1] = u[1].add(lic.ds("AMT").de("QTY").getBigDecimal(BigDecimal.ZERO));
		}
		for (Map.Entry<String, BigDecimal[]> u : used.entrySet()) {
			Map<String, String> licence = R_CheckImpLic.licence(doc, u.getKey());
			// A code with no licence row (null) is not checked here.
			if (licence != null && (R_CheckImpLic.over(u.getValue()[0], licence.get("LIC_VAL"))
					|| R_CheckImpLic.over(u.getValue()[1], licence.get("LIC_QTY")))) {
				setError(first.get(u.getKey()).de("COD"), R_TaxesList.lng("The items together exceed the import licence:") + " " + u.getKey()
						+ " " + u.getValue()[0].toPlainString() + " / " + licence.get("LIC_VAL") + ", " + u.getValue()[1].toPlainString() + " / "
						+ licence.get("LIC_QTY"), e);
			}
		}
	}
}
