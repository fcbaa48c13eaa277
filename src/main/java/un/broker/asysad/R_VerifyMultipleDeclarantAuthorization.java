package un.broker.asysad;

import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * A user who works for declarants (USR.DEC, given by the server when the declaration opens) may
 * only declare for one of them; other users for any declarant.
 */
public class R_VerifyMultipleDeclarantAuthorization extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_VerifyMultipleDeclarantAuthorization(D_asysad doc) {
		this.doc = doc;
	}

	@SuppressWarnings("unchecked")
	public void apply(KernelEvent e) {
		DataField dec = doc.ds("DEC").de("COD");
		Set<String> declarants = (Set<String>) doc.ds("USR").de("DEC").getContent();
		String code = dec.getString("").trim();
		if (code.equals("") || declarants == null || declarants.isEmpty() || "View".equals(doc.getOperationClassName()))
			return;
		for (String declarant : declarants)
			if (declarant.equalsIgnoreCase(code))
				return;
		setError(dec, lng("Logged user is not authorized to declare for this declarant"), e);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
