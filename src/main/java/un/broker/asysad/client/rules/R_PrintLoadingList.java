package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_LoadingList;

/**
 * Prints the loading list (event 2146): its form is shown and printed as the window shows it; an
 * empty list is not printed.
 */
public class R_PrintLoadingList extends Rule {

	private static final long serialVersionUID = 1L;

	private final transient VD_asysad vd;
	private final transient D_asysad doc;

	public R_PrintLoadingList(VD_asysad vd, D_asysad doc) {
		this.vd = vd;
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		if (!vd.isFormAdded(VF_LoadingList.FORM_TITLE) || ((KNumberedSubDataSet) doc.ds("LDL")).countDocuments() == 0) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), R_ListContainers.lng("The loading list is empty"));
			return;
		}
		vd.setSelectedForm(VF_LoadingList.FORM_TITLE);
		new KR_PrintWYSIWYG(vd).execute(e);
	}
}
