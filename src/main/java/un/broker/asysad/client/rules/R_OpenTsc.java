package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.ht.ReferenceTable;

/**
 * The tariff specification codes of an item's commodity (event 130 on TAR.HSC.NB5): lists the
 * codes of UN_TSC_TAB for the item's HS6 code; the one chosen goes to NB5.
 */
public class R_OpenTsc extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient DataSet itm;

	public R_OpenTsc(DataSet itm) {
		this.itm = itm;
	}

	@Override
	protected void apply(KernelEvent e) {
		DataSet hsc = itm.ds("TAR").ds("HSC");
		String nb1 = hsc.de("NB1").getString("").trim();
		ReferenceTable tsc = ((KDocument) e.getDocument()).getHistorizeSnapshot("UN_TSC_TAB");
		if (tsc == null || nb1.length() < 6)
			return;
		List<String[]> codes = new ArrayList<String[]>();
		for (String[] r : tsc.validRows())
			if (r[tsc.column("HS6_COD")].equals(nb1.substring(0, 6)))
				codes.add(r);
		String[] code = R_OpenTar.choose(R_OpenTar.lng("Tariff specification codes"), codes, tsc, "TSC_COD", "TSC_DSC");
		if (code != null)
			hsc.de("NB5").userSetContent(code[tsc.column("TSC_COD")]);
	}
}
