package un.broker.asysad.client.rules;

import java.util.Map;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.client.VD_asysad;

/**
 * The tariff of the items of the selected page (event 2038): for each item with a commodity code,
 * its tariff line (description and supplementary unit, which goes to box 41) and the tax lines
 * that apply to it with their bases and rates; a code the tariff does not hold is reported.
 */
public class R_DoTariff extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_DoTariff(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		StringBuilder text = new StringBuilder();
		for (int slot = 1; slot <= DS_Itm.getNbrOfItemsInPage(); slot++) {
			DS_Itm itm = R_TaxesList.item(vd, doc, slot);
			if (itm == null)
				continue;
			DataSet hsc = itm.ds("TAR").ds("HSC");
			String code = (hsc.de("NB1").getString("").trim() + " " + hsc.de("NB2").getString("").trim()).trim();
			if (code.isEmpty())
				continue;
			text.append(R_TaxesList.lng("Item")).append(' ').append(itm.getRank()).append(": ").append(code);
			Map<String, String> tariff = R_DoTaxation.tariff(doc, itm);
			if (tariff == null) {
				text.append(" - ").append(R_TaxesList.lng("not in the tariff")).append('\n');
				continue;
			}
			R_DoTaxation.unit(doc, itm, tariff);
			text.append(" - ").append(tariff.get("TAR_DSC")).append(", ").append(R_TaxesList.lng("unit")).append(' ')
					.append(tariff.get("UOM_COD1")).append('\n');
			for (Map<String, String> t : R_DoTaxation.taxLines(doc, itm))
				text.append("    ").append(t.get("TAX_COD")).append("  ").append(t.get("TAX_RAT"))
						.append("QTY".equals(t.get("TAX_BSE")) ? " " + R_TaxesList.lng("per unit")
								: "% " + R_TaxesList.lng("CUM".equals(t.get("TAX_BSE")) ? "of the value with the taxes before" : "of the value"))
						.append('\n');
		}
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				text.length() == 0 ? R_TaxesList.lng("No commodity code on this page") : text.toString().trim(), R_TaxesList.lng("Tariff"),
				KOptionPane.INFORMATION_MESSAGE);
	}
}
