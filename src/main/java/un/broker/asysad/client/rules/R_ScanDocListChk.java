package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * The check of the scans page on demand (event 7066): the user is told which attached documents
 * still have no scanned file and which files are not the scan of an attached document, as the
 * verify will find them.
 */
public class R_ScanDocListChk extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient D_asysad doc;
	private final transient VD_asysad vd;

	public R_ScanDocListChk(D_asysad doc, VD_asysad vd) {
		this.doc = doc;
		this.vd = vd;
	}

	@Override
	protected void apply(KernelEvent e) {
		if (R_ScanDocList.shown(vd) == null)
			return;
		List<String> faults = new ArrayList<String>(R_ChkScanDoc.missing(doc));
		faults.addAll(R_ChkScansSubmitted.faults(vd));
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				faults.isEmpty() ? R_ListContainers.lng("All the attached documents are scanned") : String.join("\n", faults));
	}
}
