package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * Before the release order of a declaration is given ("Print Release Order"): the declaration must
 * be in the green or blue lane, or have every control section of its lane checked, and paid (a receipt), or owe nothing, or be charged to an account.
 * The office that releases the goods is the declaration's office unless another is given.
 */
public class R_ReleaseOrder extends Rule {

	private static final long serialVersionUID = 1L;

	static final String OPERATION = "Print Release Order";

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		if (doc.getStartedOperation() == null || !OPERATION.equals(doc.getStartedOperation().getName()))
			return;
		String lane = doc.ds("PTY").ds("COL").de("IND").getString("").trim();
		String refusal = null;
		if (!lane.equals("0") && !lane.equals("1") && !controlled(doc))
			refusal = "The goods of this declaration are not released";
		else if (doc.ds("IDE").ds("RCP").de("NBR").isEmpty() && doc.ds("FIN").ds("AMT").de("TBP").getDouble(0) != 0
				&& doc.ds("FIN").de("ACC").isEmpty())
			refusal = "This declaration is not paid";
		if (refusal != null) {
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng(refusal));
			e.consume();
			return;
		}
		if (doc.ds("RLS").ds("CUO").de("COD").isEmpty()) {
			doc.ds("RLS").ds("CUO").de("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
			doc.ds("RLS").ds("CUO").de("NAM").tryToSetContent(doc.ds("IDE").ds("CUO").de("NAM").getContent());
			DataSet sent = ((PrepareDocumentToSendEvent) e).getResult().ds("normal");
			if (sent != null)
				sent.ds("RLS").copyFrom(doc.ds("RLS"));
		}
	}

	/** Whether the declaration has control sections and all of them are checked. */
	private static boolean controlled(D_asysad doc) {
		KNumberedSubDataSet sections = (KNumberedSubDataSet) doc.ds("SEC");
		for (int i = 1; i <= sections.countDocuments(); i++)
			if (!sections.getDocument(i).ds("normal").de("FLG").getBoolean(false))
				return false;
		return sections.countDocuments() > 0;
	}

	static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
