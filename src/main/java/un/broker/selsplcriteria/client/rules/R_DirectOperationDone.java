/*
 * When an operation finishes with final action ID 260 or 259, shows an information dialog saying
 * that the operation was successful.
 */
package un.broker.selsplcriteria.client.rules;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;
import so.swing.KOptionPane;

import un.broker.selsplcriteria.D_SelSplCriteria;

public class R_DirectOperationDone extends Rule {
	
	D_SelSplCriteria doc;

	public R_DirectOperationDone(D_SelSplCriteria doc) {
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {
		OperationDoneEvent event = (OperationDoneEvent)(Object)e;
		Operation op = event.getFinalAction();
		
		if (op.getID() == 260 || op.getID() == 259) {
			// The operation name is translated with lng before being put into "Operation {0}
			// successful", and the combined message is then translated under un.asybrk.
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
					IntlFormat.createIntlMessageObject("un.asybrk", lng("Operation {0} successful"),
							new Object[] {lng(op.getName())}).getTranslation(), 
					lng("Information"), 
					1, null);
		}
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
