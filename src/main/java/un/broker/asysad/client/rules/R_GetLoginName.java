package un.broker.asysad.client.rules;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;

/**
 * When the declaration opens: the representative of a broker's new declaration (see
 * R_GetUserName), the login name of the user (LOGIN_NAME, the user name qualified as the
 * selectivity sections name their examiners, "jdoe@aw"), and from the server (3054) the customs
 * offices and declarants the user may work for (USR.CUO and USR.DEC, sets of codes), to which the
 * pages restrict their lists.
 */
public class R_GetLoginName extends R_GetUserName {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		super.apply(e);
		D_asysad doc = (D_asysad) e.getSource();
		doc.de("LOGIN_NAME").tryToSetContent(DesktopMain.getUserName() + "@aw");
		TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
		if (te.getException() != null || te.getResult() == null)
			return;
		doc.ds("USR").de("CUO").tryToSetContent(codes(te.getResult(), "User authorized customs offices"));
		doc.ds("USR").de("DEC").tryToSetContent(codes(te.getResult(), "User authorized declarants"));
	}

	/** The comma-separated codes of the answer's field, as a set (empty when none). */
	private static Set<String> codes(DataSet result, String field) {
		Set<String> codes = new LinkedHashSet<String>();
		String list = result.de(field) == null ? "" : result.de(field).getString("").trim();
		for (String code : Arrays.asList(list.split(",")))
			if (!code.trim().equals(""))
				codes.add(code.trim());
		return codes;
	}
}
