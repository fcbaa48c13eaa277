/*
 * On a new document, asks the middle tier whether the declarant is a broker and, only if it
 * answers "1", looks up the current desktop user's name and stores it as the representative in DEC
 * REP.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

public class R_GetUserName extends Rule {
	/* On a new document whose declarant is a broker, fills the representative with the current user name. */
	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getSource();
		// Documents that are not new keep their representative untouched.
		if (doc.getOperationClassName().equals("New")) {
			TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
			DataSet result = te.getResult();
			if (result == null || result.de("Declarant broker") == null) {
				return;
			}
			String decBrk = result.de("Declarant broker").getString("").trim();
			// Any flag other than "1", even blank, stops here.
			if (!"1".equals(decBrk)) {
				return;
			}
			DataSet user = new DataSet();
			user.tryToSetContent(DesktopMain.getUserId());
			te = doc.applyMiddleEvent(3058, user);
			result = te.getResult();
			if (result != null && result.de("Username") != null) {
				String username = result.de("Username").getString("").trim();
				doc.ds("DEC").de("REP").tryToSetContent(username);
				// Changing the original content makes the filled name count as the field's loaded
				// value.
				doc.ds("DEC").de("REP").changeOriginalContent();
			}
		}
	}
}
