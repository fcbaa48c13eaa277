/*
 * Tells the user, in an information dialog, what the server's last version of the declaration is
 * and whether it is newer than the version opened; nothing in the declaration is changed.
 */
package un.broker.asysad.client.rules;

import java.util.List;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Event 3053: checks the declaration against the one the server holds: its last version (status,
 * lane, transaction, who and when), and whether it changed since this one was opened.
 */
public class R_RemoteCheck extends Rule {

	protected void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		DataSet versions = SadViews.versions(doc);
		if (versions == null)
			return;
		@SuppressWarnings("unchecked")
		List<String[]> his = (List<String[]>) versions.de("HIS").getContent();
		// The history's last entry is the newest version; the message leaves out the lane (cell 4)
		// and cell 5 when they are empty.
		String[] last = his.get(his.size() - 1);
		String msg = SadViews.lng("At the server") + ": " + SadViews.lng("version") + " " + last[0] + ", " + last[3]
				+ (last[4].equals("") ? "" : ", " + SadViews.lng("lane") + " " + last[4]) + "\n" + last[2] + " " + last[1]
				+ (last[5].equals("") ? "" : " (" + last[5] + ")");
		// With no VER key, the opened version counts as the latest. For example, 4 history entries
		// and VER 2 report a change since version 2, while no VER gives 4 and no change.
		int opened = doc.getKeys().de("VER") == null ? his.size() : doc.getKeys().de("VER").getInt(his.size());
		if (opened < his.size())
			msg += "\n\n" + SadViews.lng("The declaration has changed since it was opened (version") + " " + opened + ")";
		else
			msg += "\n\n" + SadViews.lng("The declaration is the one the server holds");
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, SadViews.lng("Remote check"), KOptionPane.INFORMATION_MESSAGE);
	}
}
