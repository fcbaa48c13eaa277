package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

/**
 * The user must hold the access right of the operation the declaration is opened in (the rights
 * of the user's shortcut of the declaration). Without it the declaration opens read-only and does
 * not verify.
 */
public class R_ChkUsrAccessRights extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		Document doc = e.getDocument();
		ClientBinderInfo shortcut = ClientBinderInfo.of(doc.getClass().getName());
		if (doc.getStartedOperation() == null || shortcut == null || shortcut.checkAccessRight(doc.getStartedOperation().getID()))
			return;
		setError(doc.ds("IDE").ds("CUO").de("COD"),
				lng("Logged user is not authorized to perform operation") + " \"" + doc.getOperationClassName() + "\"", e);
		if (e.getID() == KernelEventConstants.DOCUMENT_INIT.getID())
			doc.setEnabled(false);
		else
			e.consume();
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
