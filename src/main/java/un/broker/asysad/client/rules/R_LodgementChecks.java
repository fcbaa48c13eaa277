package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Before a declaration is lodged (any final action but a deletion): the particulars without which
 * customs cannot take it, the customs office, the model and procedure (box 1), the declarant and
 * an item with its commodity code. A missing one stops the action, with a message.
 */
public class R_LodgementChecks extends Rule {

	private static final long serialVersionUID = 1L;

	private static final String[] MANDATORY = { "IDE.CUO.COD", "IDE.TYP.SAD", "IDE.TYP.PRC", "DEC.COD" };

	public void apply(KernelEvent e) {
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
		D_asysad doc = (D_asysad) e.getSource();
		if ("delete".equals(ev.getOperation().getKind()))
			return;
		for (String path : MANDATORY)
			if (doc.de(path).getString("").trim().equals("")) {
				String name = doc.de(path).getHumanName();
				refuse(e, lng("Mandatory for the lodgement of the declaration") + ": " + (name == null ? path : name));
				return;
			}
		KNumberedSubDataSet items = (KNumberedSubDataSet) doc.ds("ITM");
		for (int i = 1; i <= items.countDocuments(); i++)
			if (!items.getDocument(i).ds("TAR").ds("HSC").de("NB1").getString("").trim().equals(""))
				return;
		refuse(e, lng("A declaration is lodged with at least one item and its commodity code"));
	}

	/** Stops the final action, telling the user why. */
	static void refuse(KernelEvent e, String message) {
		KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
		e.consume();
	}

	/**
	 * Sets a field of the declaration as it is lodged: in the document and in the copy of it that
	 * the final action (the FINAL_ACTION_REQUESTED event) sends to the server.
	 */
	static void lodge(KernelEvent e, DataField field, Object value) {
		field.tryToSetContent(value);
		DataSet sent = ((PrepareDocumentToSendEvent) e).getResult().ds("normal");
		if (sent != null && sent.getData(field.getFullName()) instanceof DataField)
			((DataField) sent.getData(field.getFullName())).tryToSetContent(value);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
