package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Before a direct assessment (281: registered and assessed at once): refused where the office
 * selects the declarations of this regime before their assessment (no selectivity after
 * assessment, as R_Final_Action read it from the server), since the lane must then be known first.
 */
public class R_AssessRegDirect_Check extends Rule {

	private D_asysad doc;

	public R_AssessRegDirect_Check(D_asysad doc) {
		this.doc = doc;
	}

	protected void apply(KernelEvent e) {
		if (((PrepareDocumentToSendEvent) e).getOperation().getID() != 281 || doc.de("FLGSELAFTASS").getBoolean(false))
			return;
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
				SadViews.lng("This declaration cannot be assessed directly: the office selects it before its assessment.") + "\n"
						+ SadViews.lng("Please validate the declaration first"));
		e.consume();
	}
}
