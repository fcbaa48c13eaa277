package un.broker.asysad.client.rules;

import java.util.Arrays;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

/**
 * The customs office of a declaration being captured must be one of the offices the user works
 * in ("User authorized customs offices" of the server's answer to 3054); a user without offices
 * may work in any. Bound to the change of the office as well as to its verification, which
 * follows the change: the check is made once, at the verification.
 */
public class R_ChkAuthorisedOffice extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		D_asysad doc = (D_asysad) d.getDocument();
		String office = d.getString("").trim();
		if (e.getID() != KernelEventConstants.DATA_VERIFY.getID() || office.equals("") || !d.isEnabled()
				|| "View".equals(doc.getOperationClassName()))
			return;
		TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
		if (te.getException() != null || te.getResult() == null)
			return;
		String offices = te.getResult().de("User authorized customs offices").getString("").trim();
		if (offices.equals(""))
			return;
		for (String authorized : Arrays.asList(offices.split(",")))
			if (authorized.trim().equalsIgnoreCase(office))
				return;
		setError(d, lng("Unauthorized customs office"), e);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
