/*
 * Built from a visual document, the rule keeps the document behind it and fires events on that
 * document. For each operation-done event it shows a dialog naming the final action, for example
 * "Store is done.". It reads the chosen option once the displayer has returned.
 */
package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;
import un.broker.selectivitylists.client.VD_selectivitylists;
import un.kernel.client.KEndOfTransactionDialogDisplayer;

/**
 * Tells the user that the final action is done. Option 1 closes the list; option 4 closes it and
 * starts a new one; any other option leaves it open.
 */
public class R_EndOfTransaction extends Rule implements C_selectivitylists {
	private D_selectivitylists doc;

	public R_EndOfTransaction(VD_selectivitylists vd) {
		// The document is taken once, at construction. The cast requires the visual document to
		// hold a D_selectivitylists.
		this.doc = (D_selectivitylists) vd.getDocument();
	}

	@Override
	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent) (Object) e;

		String message = ev.getFinalAction().getHumanName() + " " + lng("is done.");
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), message);
		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);

		int option = dlg.getOption();
		if (option == 1) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
		}
		// Option 4 closes the current list first. It then starts a New operation on
		// D_selectivitylists, so the user continues with a fresh list.
		if (option == 4) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
			doc.fire(new StartOperationEvent(doc, "un.broker.selectivitylists.D_selectivitylists", "New"));
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
