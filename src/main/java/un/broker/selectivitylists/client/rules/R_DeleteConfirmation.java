/*
 * Runs when a document is prepared for sending. Other operations, and an empty finder selection,
 * pass unchanged. The dialog names the list by its COD. Consuming the event is what cancels the
 * deletion.
 */
package un.broker.selectivitylists.client.rules;

import java.text.MessageFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.selectivitylists.C_selectivitylists;

/**
 * Asks for a confirmation before the list chosen in the finder is deleted (final action 260); any
 * answer but yes cancels the deletion.
 */
public class R_DeleteConfirmation extends Rule implements C_selectivitylists {

	public R_DeleteConfirmation() {}

	@Override
	public void apply(KernelEvent e) {
		// The cast is unchecked, so this rule must only be bound to PrepareDocumentToSendEvent.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) (Object) e;
		if (ev.getOperation().getID() != 260) return;
		DataSet doc = ev.getFinderSelectedDocument();
		if (doc == null) return;
		MessageFormat formater = new MessageFormat(lng("Do you want to delete the selectivity list: {0}? please confirm..."));
		int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
				formater.format(new Object[] { doc.de("COD").getString("") }),
				lng("Confirmation"), 2, 3, null);
		// 0 counts as yes; every other value returned by the dialog consumes the event.
		if (answer != 0) {
			ev.consume();
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
