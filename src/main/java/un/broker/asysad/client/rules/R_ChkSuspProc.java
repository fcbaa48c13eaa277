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
 * The items' procedures. On verify (constructed with the document): each item's extended
 * procedure must be one of UN_CP4_TAB belonging to the declaration's general procedure (box 1,
 * IDE.TYP.PRC); a procedure into a warehouse needs the warehouse (box 49, WHS.COD); and each
 * procedure is carried out (R_ExecSuspProc), its authorisation reference checked. When the
 * declaration's window opens (constructed with it too), the items' procedures are carried out
 * without checks, for the modes of payment of a declaration loaded or prepared elsewhere.
 */
public class R_ChkSuspProc extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final boolean check;

	public R_ChkSuspProc(D_asysad doc) {
		this.doc = doc;
		this.check = true;
	}

	public R_ChkSuspProc(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.check = false;
	}

	@Override
	protected void apply(KernelEvent e) {
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		String prc = doc.ds("IDE").ds("TYP").de("PRC").getString("").trim();
		for (int i = 1; i <= items.countDocuments(); i++) {
			DataSet itm = items.getDocument(i);
			String error = R_ExecSuspProc.execute(itm);
			String ext = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
			if (!check || ext.isEmpty())
				continue;
			if (error != null)
				error(itm.ds("TXT").de("RSV"), error, e);
			List<Map<String, String>> cp4 = R_DoTaxation.rows(doc, "UN_CP4_TAB", new String[] { "CP4_COD" }, ext);
			String item = " (" + R_TaxesList.lng("item") + " " + i + ")";
			if (cp4.isEmpty())
				error(itm.ds("TAR").ds("PRC").de("EXT"), R_TaxesList.lng("Unknown extended procedure:") + " " + ext + item, e);
			else if (!prc.isEmpty() && !cp4.get(0).get("CP1_COD").equals(prc))
				error(itm.ds("TAR").ds("PRC").de("EXT"), R_TaxesList.lng("The extended procedure does not belong to the general procedure:")
						+ " " + ext + " / " + prc + item, e);
			else if (((Boolean) sadUtil.isWhsActCodeServer(ext, doc)[1]).booleanValue()
					&& doc.ds("WHS").de("COD").getString("").trim().isEmpty())
				error(doc.ds("WHS").de("COD"), R_TaxesList.lng("The warehouse (box 49) is required for the procedure") + " " + ext + item, e);
		}
	}

	private void error(Object field, String message, KernelEvent e) {
		setError(field, message, e);
	}
}
