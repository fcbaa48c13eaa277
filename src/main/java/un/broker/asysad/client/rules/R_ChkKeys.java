package un.broker.asysad.client.rules;

import java.util.Calendar;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;

/**
 * The keys of the declaration: customs office, declarant, year and reference of the declarant.
 * The year is not later than the server's; a new declaration may not take the keys of one the
 * server holds (2076). On the final action the office, declarant and reference are mandatory, a
 * missing year is the server's, and a wrong key stops the action with its message.
 */
public class R_ChkKeys extends Rule {

	private static final long serialVersionUID = 1L;

	private static final String[] KEYS = { "IDE.CUO.COD", "DEC.COD", "DEC.REF.YER", "DEC.REF.NBR" };

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getDocument();
		if ("View".equals(doc.getOperationClassName()))
			return;
		DataField[] keys = new DataField[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			keys[i] = doc.de(KEYS[i]);
		MessageDestination md = getList(keys);
		ServerDate today = new ServerDate();
		today.initServerDate(doc, e);
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);

		if (e.getID() == KernelEventConstants.FINAL_ACTION_REQUESTED.getID()) {
			for (int i : new int[] { 0, 1, 3 })
				if (keys[i].getString("").trim().equals("")) {
					R_LodgementChecks.refuse(e, lng("The declaration's customs office, declarant and reference are mandatory"));
					return;
				}
			if (keys[2].getString("").trim().equals(""))
				R_LodgementChecks.lodge(e, keys[2], String.valueOf(cal.get(Calendar.YEAR)));
		}
		String year = keys[2].getString("").trim();
		if (!year.equals("") && (!year.matches("[0-9]{4}") || Integer.parseInt(year) > cal.get(Calendar.YEAR))) {
			refuse(e, keys[2], lng("Invalid year of the declarant's reference"));
			return;
		}
		if (doc.getKeys() != null)
			return;
		DataSet source = new DataSet();
		for (int i = 0; i < KEYS.length; i++) {
			if (keys[i].getString("").trim().equals(""))
				return;
			source.add(KEYS[i]).tryToSetContent(keys[i].getString("").trim());
		}
		TransactionEvent te = doc.applyMiddleEvent(2076, source);
		if (te.getException() == null && te.getResult() != null && te.getResult().de("EXISTS").getBoolean(false)) {
			refuse(e, md, lng("A declaration with this declarant reference already exists"));
		}
	}

	/** A wrong key: an error of the field verified, a message stopping the final action. */
	private void refuse(KernelEvent e, MessageDestination md, String message) {
		if (e.getID() == KernelEventConstants.FINAL_ACTION_REQUESTED.getID())
			R_LodgementChecks.refuse(e, message);
		else
			setError(md, message, md, e);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
