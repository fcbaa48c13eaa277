/*
 * During a "New" operation, asks the middle tier through event 2075 for the user's authorised
 * selectivity administrations and flags the ADM field when it is not among them. The list is
 * comma-separated, and each entry is trimmed and compared case-insensitively with the trimmed ADM
 * value.
 */
package un.broker.selsplcriteria.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.selsplcriteria.D_SelSplCriteria;

/**
 * When current user has operated "new" of SelSplCriteria, 
 * check whether the administration is among the user's authorised selectivity administrations.<br>
 */
public class R_ChkAuthorisedAdm extends Rule {

	public R_ChkAuthorisedAdm() {}

	@Override
	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		D_SelSplCriteria doc = (D_SelSplCriteria) d.getDocument();

		DataSet result = null;
		if (doc.getOperationClassName().equals("New")) {
			TransactionEvent te = doc.applyMiddleEvent(2075, new DataSet());			
			result = te.getResult();
			// With no result, the check is skipped and no error is set.
			if (result == null) return;
			boolean authorized = false;
			String usrAuthorizedCuos = result.de("User authorized selectivity administrations").getString("").trim();
			// The value "ALL" or an empty list means no restriction, so no error is ever set in
			// those cases.
			if (usrAuthorizedCuos != null  &&  !usrAuthorizedCuos.equals("ALL") && usrAuthorizedCuos.length() !=0 ) {
				StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
				while (st.hasMoreTokens()) {
					String usrAuthorizedCuo = st.nextToken().trim();
					if (usrAuthorizedCuo.equalsIgnoreCase(doc.de("ADM").getString("").trim())) {
						authorized = true;
					}
				}			
				if (!authorized) 
					setError(doc.de("ADM"), lng("This administration is not authorized")); 
			}
		}	
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
