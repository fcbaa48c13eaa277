package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;

/**
 * The release order of an export declaration ("Print Release Order") names the office the goods
 * leave by (TPT.CUO.COD): without it, the release order is refused.
 */
public class R_ExportRelease extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		if (doc.getStartedOperation() == null || !R_ReleaseOrder.OPERATION.equals(doc.getStartedOperation().getName()) || sadUtil.getSADFlow(doc) != 0)
			return;
		if (doc.ds("TPT").ds("CUO").de("COD").isEmpty()) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ReleaseOrder.lng("The office of exit is mandatory for the release of exported goods"));
			e.consume();
		}
	}
}
