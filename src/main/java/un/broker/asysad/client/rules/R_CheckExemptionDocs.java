package un.broker.asysad.client.rules;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * On verify, the exemption documents: an item whose procedure exempts it on an authority's
 * document (UN_CP4_MOP, ATD_AUT EXEMPTION) must have an attached document of that authority (AUT)
 * with its reference.
 */
public class R_CheckExemptionDocs extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_CheckExemptionDocs(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			Map<String, String> proc = R_ExecSuspProc.procedure(doc, itm);
			if (proc != null && !proc.get("ATD_AUT").isEmpty() && !attached(itm, "AUT", proc.get("ATD_AUT"))) {
				setError(itm.ds("TAR").ds("PRC").de("NAT"), R_TaxesList.lng("An exemption document must be attached to the item for the procedure")
						+ " " + proc.get("CP4_COD") + " " + proc.get("CP3_COD") + " (" + R_TaxesList.lng("item") + " " + i + ")", e);
			}
		}
	}

	/** Whether one of the item's attached documents with a reference has the value in the field. */
	static boolean attached(DataSet itm, String field, String value) {
		KNumberedSubDataSet att = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
		for (int j = 1; j <= att.countDocuments(); j++)
			if (value.equalsIgnoreCase(att.getDocument(j).de(field).getString("").trim())
					&& !att.getDocument(j).de("REF").getString("").trim().isEmpty())
				return true;
		return false;
	}
}
