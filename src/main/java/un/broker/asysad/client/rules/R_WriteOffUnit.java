package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.sharedUtils.WritingOffConfig;

/**
 * The write-off unit of an item (WRI.SUP.COD, WRI.SUP.QTY): open only when the item's previous
 * procedure is written off by units (WriteOff.ProcWofUnt) or its programme (TXT.RSV) is a product
 * data sheet, and never for an export; otherwise emptied and closed. The write-off quantity may not
 * be above the quantity the item's previous document lines write off.
 */
public class R_WriteOffUnit extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_WriteOffUnit(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DS_Itm itm = (DS_Itm) e.getDataField().getAncestor(DS_Itm.class);
		if (itm == null)
			return;
		String ext = itm.ds("TAR").ds("PRC").de("EXT").getString("").trim();
		String prv = WritingOffConfig.getPreviousProcedure(ext);
		boolean byUnit = WritingOffConfig.isValidProc(prv) && !WritingOffConfig.getRequestedProcedure(ext).startsWith("1")
				&& (WritingOffConfig.getInstance().isInListProcWofUnt(prv)
						|| WritingOffConfig.isPrgTypeProductDataSheet(doc, itm.ds("TXT").de("RSV").getString("")));
		DataField cod = itm.ds("WRI").ds("SUP").de("COD");
		DataField qty = itm.ds("WRI").ds("SUP").de("QTY");
		cod.setEnabled(byUnit);
		qty.setEnabled(byUnit);
		if (!byUnit) {
			cod.tryToSetContent(null);
			qty.tryToSetContent(null);
			return;
		}
		KNumberedSubDataSet lines = (KNumberedSubDataSet) doc.ds("INT");
		BigDecimal writtenOff = BigDecimal.ZERO;
		boolean any = false;
		for (int i = 1; i <= lines.countDocuments(); i++) {
			DataSet line = lines.getDocument(i).ds("normal");
			if (line.de("ARC").getInt(0) == itm.getRankOfDocument()) {
				writtenOff = writtenOff.add(line.ds("SUP").de("QTY").getBigDecimal(BigDecimal.ZERO));
				any = true;
			}
		}
		if (any && qty.getBigDecimal(BigDecimal.ZERO).compareTo(writtenOff) > 0)
			setError(qty, R_GetPreviousDocumentData.lng("Write-off quantity of item") + " " + itm.getRankOfDocument() + " "
					+ R_GetPreviousDocumentData.lng("is above the quantity written off on its previous documents") + " (" + writtenOff.toPlainString() + ")");
	}
}
