package un.broker.asysad.client.rules;

import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;

/**
 * What the declaration's views share: the item the user is on, the declaration's versions as the
 * server keeps them, and a list shown in a dialog.
 */
final class SadViews {

	private SadViews() {
	}

	/**
	 * The item of the page shown when it shows one, else the first item of the S.A.D. page last
	 * focused (PTY.PAG), else item 1.
	 */
	static DataSet currentItem(D_asysad doc, VD_asysad vd) {
		VisualForm vf = vd == null ? null : vd.getSelectedForm();
		VisualPage vp = vf == null ? null : vf.getSelectedPage();
		if (vp != null && vp.getAttachedDataSet() instanceof DS_Itm)
			return vp.getAttachedDataSet();
		KNumberedSubDataSet itm = (KNumberedSubDataSet) doc.ds("ITM");
		int rank = (doc.ds("PTY").de("PAG").getInt(1) - 1) * DS_Itm.getNbrOfItemsInPage() + 1;
		return itm.at(rank < 1 || rank > itm.countDocuments() ? 1 : rank);
	}

	/** The year of the registration date (dd/MM/yyyy), or "". */
	static String registrationYear(D_asysad doc) {
		String date = doc.ds("IDE").ds("REG").de("DAT").getString("").trim();
		return date.length() < 4 ? "" : date.substring(date.length() - 4);
	}

	/**
	 * The versions of the stored declaration (middle event 3042): HIS rows {version, date,
	 * transaction, status, lane, user} and CHG rows {version, field, before, after}. Null, the user
	 * told why, when the declaration is not stored or the server fails.
	 */
	static DataSet versions(D_asysad doc) {
		if (doc.getKeys() == null || doc.getKeys().de("instanceId") == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The declaration is not stored yet"));
			return null;
		}
		DataSet request = new DataSet();
		request.add("instanceId").tryToSetContent(doc.getKeys().de("instanceId").getContent());
		TransactionEvent te = doc.applyMiddleEvent(3042, request);
		if (te.getException() != null || te.getResult() == null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("The versions of the declaration could not be read"));
			return null;
		}
		return te.getResult();
	}

	/**
	 * Whether a view rule bound to its event and to the final actions acts: on its event, or on
	 * the final action of the same number, which it carries out itself (the event is consumed, so
	 * nothing is sent).
	 */
	static boolean isOwnEvent(KernelEvent e, int id) {
		if (!(e instanceof PrepareDocumentToSendEvent))
			return true;
		if (((PrepareDocumentToSendEvent) e).getOperation().getID() != id)
			return false;
		e.consume();
		return true;
	}

	/** Shows one list of the declaration's versions (HIS or CHG, see versions) in a dialog. */
	@SuppressWarnings("unchecked")
	static void showVersions(D_asysad doc, String list, String title, String[] columns) {
		DataSet versions = versions(doc);
		if (versions != null)
			showTable(title, columns, (List<String[]>) versions.de(list).getContent());
	}

	/** Shows rows under their column titles in a dialog. */
	static void showTable(String title, String[] columns, List<String[]> rows) {
		String[] titles = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
			titles[i] = lng(columns[i]);
		JTable table = new JTable(rows.toArray(new String[0][]), titles);
		table.setEnabled(false);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new java.awt.Dimension(640, Math.min(400, 40 + 18 * rows.size())));
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), sp, lng(title), KOptionPane.PLAIN_MESSAGE);
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
