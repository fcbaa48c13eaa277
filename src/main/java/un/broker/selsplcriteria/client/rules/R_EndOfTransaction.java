/*
 * After an operation completes, shows the end-of-transaction dialog with the final action's human
 * name followed by "is done." Depending on the option chosen, it closes the document, or closes it
 * and starts a new D_SelSplCriteria operation.
 */
package un.broker.selsplcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;
import un.kernel.client.KEndOfTransactionDialogDisplayer;

public class R_EndOfTransaction extends Rule {
	private D_SelSplCriteria doc;
	
	public R_EndOfTransaction(VD_SelSplCriteria vd) {
		// The data document is taken from the visual document once, when the rule is built, and
		// every later event is fired on it.
		this.doc = (D_SelSplCriteria)vd.getDocument();
	}

	@Override
	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent)(Object)e;

		String message = ev.getFinalAction().getHumanName() + " " +
		lng("is done.");

		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), message);		
		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
		
		// Options other than 1 and 4 leave the document open and fire nothing.
		int option = dlg.getOption();
		// 1: close after operation
		if (option == 1) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
		}
		// 4: close and start a new document
		if (option == 4) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
			String ope = "New";
			// The close event is fired before the "New" start event, and both go through the same
			// data document.
			doc.fire(new StartOperationEvent(doc, "un.broker.selsplcriteria.D_SelSplCriteria", ope));
		}
	}

	private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
