package un.broker.asysad.client.rules;

import java.util.Map;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;

/**
 * On verify, the phytosanitary certificates: an item whose commodity needs one (UN_TAR_REQ, type
 * PHY) must have that document linked to it among its attached documents, with its reference.
 */
public class R_CheckPhytoLink extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;

	public R_CheckPhytoLink(D_asysad doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			Map<String, String> req = R_CheckImpLic.requirement(doc, itm, "PHY");
			if (req != null && !R_CheckExemptionDocs.attached(itm, "COD", req.get("ATD_COD"))) {
				setError(itm.ds("TAR").ds("HSC").de("NB1"), R_TaxesList.lng("This document must be attached to the item:") + " "
						+ req.get("ATD_COD") + " " + req.get("REQ_DSC") + " (" + R_TaxesList.lng("item") + " " + i + ")", e);
			}
		}
	}
}
