package un.broker.selectivitylists.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selectivitylists.C_selectivitylists;
import un.broker.selectivitylists.D_selectivitylists;

/**
 * While a list is created or updated, checks that its administration (ADM) is one of the user's
 * authorised selectivity administrations.
 */
public class R_ChkAuthorisedAdm extends Rule implements C_selectivitylists {

	public R_ChkAuthorisedAdm() {}

	@Override
	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		D_selectivitylists doc = (D_selectivitylists) d.getDocument();
		String op = doc.getOperationClassName();
		if (!op.equals("New") && !op.equals("Update")) return;
		String adm = d.getString("").trim();
		if (adm.length() == 0) return;

		TransactionEvent te = doc.applyMiddleEvent(2075, new DataSet());
		DataSet result = te.getResult();
		if (result == null) return;
		// "ALL" or an empty list means no restriction; otherwise the comma-separated entries are
		// compared with ADM ignoring case.
		String authorized = result.de("User authorized selectivity administrations").getString("").trim();
		if (authorized.equalsIgnoreCase("ALL") || authorized.length() == 0) return;
		StringTokenizer st = new StringTokenizer(authorized, ",");
		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equalsIgnoreCase(adm)) return;
		}
		setError(d, lng("This administration is not authorized"));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
