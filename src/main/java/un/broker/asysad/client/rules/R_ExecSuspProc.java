package un.broker.asysad.client.rules;

import java.util.List;
import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.client.VD_asysad;

/**
 * Carries out the item's procedure when its extended procedure (TAR.PRC.EXT), national procedure
 * (TAR.PRC.NAT) or authorisation reference (box 44, TXT.RSV) is verified: a suspended procedure or
 * a nature of treatment of UN_CP4_MOP gives the mode of payment of the item's taxes (TAX.MOP: the
 * taxes are suspended or exempted, not paid), the warehouse's delay (WHS.TIM) when none is set,
 * and may require the authorisation's reference; any other procedure pays its taxes.
 */
public class R_ExecSuspProc extends Rule {

	private static final long serialVersionUID = 1L;

	public R_ExecSuspProc(D_asysad doc, VD_asysad vd) {
	}

	@Override
	protected void apply(KernelEvent e) {
		DS_Itm itm = (DS_Itm) e.getDataField().getAncestor(DS_Itm.class);
		if (itm == null)
			return;
		String error = execute(itm);
		// The reference's message goes when the reference or the procedure is put right
		itm.ds("TXT").de("RSV").clearMessages(e);
		if (error != null)
			setError(itm.ds("TXT").de("RSV"), error, e);
	}

	/**
	 * The item's procedure carried out; returns the error of a missing authorisation reference
	 * (box 44), else null.
	 */
	static String execute(DataSet itm) {
		Document doc = itm.getDocument();
		Map<String, String> proc = procedure(doc, itm);
		itm.ds("TAX").de("MOP").tryToSetContent(proc == null ? null : proc.get("MOP_COD"));
		if (proc == null)
			return null;
		if (!proc.get("WHS_DLY").isEmpty() && doc.ds("WHS").de("TIM").getContent() == null)
			doc.ds("WHS").de("TIM").tryToSetContent(proc.get("WHS_DLY"));
		if ("Y".equals(proc.get("RSV_REQ")) && itm.ds("TXT").de("RSV").getString("").trim().isEmpty())
			return R_TaxesList.lng("The authorisation reference (box 44) is required for the procedure") + " " + proc.get("CP4_COD") + " ("
					+ R_TaxesList.lng("item") + " " + ((DS_Itm) itm).getRank() + ")";
		return null;
	}

	/** The item's row of UN_CP4_MOP: its extended procedure with its national one, else with any. */
	static Map<String, String> procedure(Document doc, DataSet itm) {
		String nat = itm.ds("TAR").ds("PRC").de("NAT").getString("").trim();
		Map<String, String> any = null;
		List<Map<String, String>> rows = R_DoTaxation.rows(doc, "UN_CP4_MOP", new String[] { "CP4_COD" },
				itm.ds("TAR").ds("PRC").de("EXT").getString("").trim());
		for (Map<String, String> r : rows) {
			if (r.get("CP3_COD").equalsIgnoreCase(nat))
				return r;
			if (r.get("CP3_COD").isEmpty())
				any = r;
		}
		return any;
	}
}
