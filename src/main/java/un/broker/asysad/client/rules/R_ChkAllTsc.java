package un.broker.asysad.client.rules;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.R_DoTaxation;

/**
 * On verify, every item's tariff specification code (TAR.HSC.NB5): one that is given must be a
 * code of the item's HS6 code in UN_TSC_TAB on the declaration's date.
 */
public class R_ChkAllTsc extends Rule {

	private static final long serialVersionUID = 1L;

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) e.getDocument().ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet hsc = items.getDocument(i).ds("TAR").ds("HSC");
			String nb1 = hsc.de("NB1").getString("").trim();
			String nb5 = hsc.de("NB5").getString("").trim();
			if (nb5.isEmpty())
				continue;
			boolean found = false;
			for (Map<String, String> tsc : R_DoTaxation.rows(e.getDocument(), "UN_TSC_TAB", new String[] { "TSC_COD" }, nb5))
				found |= nb1.startsWith(tsc.get("HS6_COD"));
			if (!found) {
				setError(hsc.de("NB5"), R_TaxesList.lng("Tariff specification code not valid for the commodity:") + " " + nb5 + " / " + nb1
						+ " (" + R_TaxesList.lng("item") + " " + i + ")", e);
			}
		}
	}
}
