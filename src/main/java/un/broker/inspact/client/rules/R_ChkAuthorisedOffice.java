/*
 * Checks a customs office code field against the offices the logged-in user may use, only in the
 * "New" operation and while the field is enabled. Middle event 2578 returns a comma-separated list
 * in USR_AUTHORIZED_CUOS; a match passes and a miss sets an unauthorized-office error on the
 * field.
 */
package un.broker.inspact.client.rules;

import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.inspact.D_InspAct;

/**
 * checks whether the logged user belongs to the cuo
 */
public class R_ChkAuthorisedOffice extends Rule {

  public void apply(KernelEvent e) {
    DataField d = e.getDataField();
    D_InspAct doc = (D_InspAct) d.getDocument();
    DataSet result = null;

    if (doc.getOperationClassName().equals("New") && d.isEnabled()) { //New
      // An empty DataSet is sent as the source; a null result ends the rule with no error.
      TransactionEvent te = doc.applyMiddleEvent(2578, new DataSet());
        result = te.getResult();
        if (result == null) {
          return;
        }
        String usrAuthorizedCuos = result.de("USR_AUTHORIZED_CUOS").getString("").trim();
        // An empty list also passes without error, so a user with no listed offices is not blocked
        // here.
        if (usrAuthorizedCuos == null || usrAuthorizedCuos.equals("")) {
          return;
        }
        StringTokenizer st = new StringTokenizer(usrAuthorizedCuos, ",");
        while (st.hasMoreTokens()) {
          String usrAuthorizedCuo = st.nextToken().trim();
          // Tokens and the field value are both trimmed and compared without case, so the list "
          // cuo1, CUO2" accepts a field holding "cuo2 ".
          if (usrAuthorizedCuo.equalsIgnoreCase(d.getString("").trim())) {
            return;
          }
        }
      setError(d, lng("Unauthorized customs office"));
    }
  }

    /**
	 * Return the string label for the key 'property' for localization
	 *
	 * @param property key label
	 * @return the localized label
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
