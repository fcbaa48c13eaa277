/*
 * Checks each previous document the declaration writes off, the INT entries 1 to n. The customs
 * office must be found in UN_CUO_TAB at the server's date, the registration number must not be
 * blank, and the year must lie between 1900 and the server's year. Each failed check sets its own
 * error on the field concerned, tagged with the entry's number, so one entry can raise all three.
 */
package un.broker.asysad.client.rules;

import java.util.Calendar;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;

/**
 * Each previous document the declaration writes off (INT) is identified by its customs office
 * (a known office), registration number and year (IDE.REG.DAT, not after the server's).
 */
public class R_VerifyPreviousDocument extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_VerifyPreviousDocument(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		KNumberedSubDataSet links = (KNumberedSubDataSet) doc.ds("INT");
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		ServerDate today = new ServerDate();
		today.initServerDate(doc, e);
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		for (int i = 1; i <= links.countDocuments(); i++) {
			DataSet ide = links.getDocument(i).ds("IDE");
			DataField office = ide.ds("CUO").de("COD");
			// The iterator is closed right after the test for a first match, so it is released
			// whether or not the office is known.
			Iterator<String> it = verifier.find("UN_CUO_TAB", today, "CUO_COD", "CUO_COD", office.getString("").trim());
			boolean known = it.hasNext();
			verifier.closeIterator(it);
			if (!known)
				setError(office, lng("Previous document: unknown customs office") + " (" + i + ")", e);
			if (ide.ds("REG").de("NBR").getString("").trim().equals(""))
				setError(ide.ds("REG").de("NBR"), lng("Previous document: registration number missing") + " (" + i + ")", e);
			int year = ide.ds("REG").de("DAT").getInt(0);
			// An empty year reads as 0 and so fails the lower bound.
			if (year < 1900 || year > cal.get(Calendar.YEAR))
				setError(ide.ds("REG").de("DAT"), lng("Previous document: invalid year") + " (" + i + ")", e);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
