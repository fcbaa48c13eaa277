/*
 * A rule bound to one document. It trims COD and then takes one of two paths. An empty code is
 * reported missing, but only on DOCUMENT_VERIFY. A filled code under New is sent to the server,
 * whose result holds an EXISTS flag. A failed or empty answer becomes a system error that names
 * this rule.
 */
package un.broker.selectivitylists.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.KR_DataMandatory;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * Checks the key of a list (COD): it is mandatory when the list is verified, and under "New" no
 * stored list may already hold it (the server answers through middle event 2076).
 */
public class R_ChkKeys extends Rule implements C_selectivitylists {
	private transient D_selectivitylists doc;

	public R_ChkKeys(D_selectivitylists doc) {
		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {
		// The code is trimmed, so a code made only of spaces counts as missing.
		String code = doc.de("COD").getString("").trim();
		if (code.length() == 0) {
			if (e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID()) {
				setError(doc.de("COD"), KR_DataMandatory.lng(lng("List code")).getTranslation(), doc.de("COD"), e);
			}
			// This returns on every event, so the server is never asked about an empty code.
			return;
		}
		if (!doc.getOperationClassName().equals("New")) return;

		// The request data set carries only the trimmed code.
		DataSet source = new DataSet();
		source.add("COD").tryToSetContent(code);
		TransactionEvent te = doc.applyMiddleEvent(2076, source);
		if (te.getException() != null || te.getResult() == null) {
			setError(doc.de("COD"), "System error: Server exception in rule " + getClass().getName(), doc.de("COD"), e);
			return;
		}
		// If EXISTS is missing it reads as false, so the code is accepted.
		if (te.getResult().de("EXISTS").getBoolean(false)) {
			setError(doc.de("COD"), lng("This selectivity list already exists"), doc.de("COD"), e);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
