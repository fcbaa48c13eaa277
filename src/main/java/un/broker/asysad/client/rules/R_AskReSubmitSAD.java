package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.DocumentHost;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Re-submission of a declaration: on its event (3128) the user is asked to confirm, then the
 * declaration is verified and sent again by the operation's final action. Every verification of a
 * declaration customs have registered, in an operation that sends it, warns that it goes to
 * customs again.
 */
public class R_AskReSubmitSAD extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_AskReSubmitSAD(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		boolean registered = !doc.ds("IDE").ds("REG").de("NBR").getString("").trim().equals("");
		if (e.getID() == KernelEventConstants.DOCUMENT_ALWAYS_VERIFY.getID()) {
			if (registered && doc.isEnabled())
				setWarning(doc.ds("IDE").ds("REG").de("NBR"), lng("The registered declaration is submitted to customs again"), e);
			return;
		}
		if (!doc.isEnabled())
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration is not submitted in this operation"));
		else if (KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Do you want to re-submit the declaration?"),
				lng("Re-submit"), KOptionPane.YES_NO_OPTION) == KOptionPane.YES_OPTION)
			DocumentHost.get().finalAction(DocumentHost.get().getWindow(doc));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
