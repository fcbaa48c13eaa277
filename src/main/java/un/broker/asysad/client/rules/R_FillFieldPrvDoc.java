package un.broker.asysad.client.rules;

import java.math.BigDecimal;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Full or partial usage of a previous document item, when the quantity to write off is typed
 * (TEM.QTY): it may not exceed the quantity remaining (TEM.QTYR); the whole remaining quantity
 * writes off the whole remaining net mass and packages too (NET, NBR), a part leaves them as given.
 */
public class R_FillFieldPrvDoc extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_FillFieldPrvDoc(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataSet tem = doc.ds("TEM");
		BigDecimal qty = tem.de("QTY").getContentBigDecimal();
		BigDecimal remaining = tem.de("QTYR").getContentBigDecimal();
		if (qty == null || remaining == null)
			return;
		if (qty.compareTo(remaining) > 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
					R_GetPreviousDocumentData.lng("Quantity cannot exceed the remaining quantity on previous document item") + " "
							+ tem.de("ART").getString("") + " (" + remaining.toPlainString() + ")");
			tem.de("QTY").tryToSetContent(null);
			e.consume();
			return;
		}
		if (qty.compareTo(remaining) == 0) {
			tem.de("NET").tryToSetContent(tem.de("NETR").getContent());
			tem.de("NBR").tryToSetContent(tem.de("NBRR").getContent());
		}
	}
}
