package un.broker.asysad;

import java.util.Date;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.HTVerifier;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

/**
 * The declarant declares for a company that authorised it: the consignee of an import, the
 * exporter of an export must hold an authorisation of the declarant (reference table DEC_CMP_TAB)
 * valid on the declaration's working date.
 */
public class R_VerifyDecCmpAuthorization extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_VerifyDecCmpAuthorization(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataField dec = doc.ds("DEC").de("COD");
		DataField cmp = doc.ds("CMP").ds(sadUtil.getSADFlow(doc) == 0 ? "EXP" : "CON").de("COD");
		if (dec.getString("").trim().equals("") || cmp.getString("").trim().equals(""))
			return;
		HTVerifier verifier = ClientHTVerifier.getHTVerifier(doc);
		Object wde = doc.ds("PTY").de("WDE").getContent();
		Iterator<String> it = verifier.find("DEC_CMP_TAB", wde instanceof Date ? (Date) wde : new Date(), "DEC_COD",
				new String[] { "DEC_COD", "CMP_COD" }, new Object[] { dec.getString("").trim(), cmp.getString("").trim() });
		boolean authorised = it.hasNext();
		verifier.closeIterator(it);
		if (!authorised) {
			MessageDestination md = getList(new MessageDestination[] { dec, cmp });
			setError(md, lng("The declarant is not authorised by the company"), md, e);
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
