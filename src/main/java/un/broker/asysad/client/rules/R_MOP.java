package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.KernelEvent;

import un.broker.asysad.D_asysad;

/**
 * The deferred payment account (box 48, FIN.ACC) is checked as R_ChkPaymentAcc does; the mode of
 * payment (FIN.MPN) then follows the account: credit for a current account, prepayment for a
 * prepayment account, cash without an account. A refused account leaves it as it was.
 */
public class R_MOP extends R_ChkPaymentAcc {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		super.apply(e);
		D_asysad doc = (D_asysad) e.getDataField().getDocument();
		if (!e.getDataField().isEnabled() || e.getDataField().getErrorStatus() == Data.ERROR)
			return;
		String type = doc.ds("IDE").ds("PST").ds("TMP").de("TY2").getString("");
		doc.ds("FIN").de("MPN").tryToSetContent(lng(doc.ds("FIN").de("ACC").getString("").trim().equals("") ? "Cash"
				: type.equals("C") ? "Credit account" : type.equals("P") ? "Prepayment account" : "Deferred payment"));
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
