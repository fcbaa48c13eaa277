package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.R_ChkTrsAcc;
import un.broker.asysad.sadUtil;

/**
 * The guarantee account of the declaration (FIN.GTY.NAM) is the own of its company, the consignee
 * of an import or the exporter of an export, or of its declarant: an account of another company or
 * declarant is refused on verification (once the company or declarant is given), and told of as
 * a warning when the guarantee changes.
 */
public class R_ChkCmpGtyAcc extends Rule {

	private static final long serialVersionUID = 1L;

	private D_asysad doc;

	public R_ChkCmpGtyAcc(D_asysad doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		DataField gty = doc.ds("FIN").ds("GTY").de("NAM");
		if (gty.getString("").trim().equals("") || "View".equals(doc.getOperationClassName()))
			return;
		DataSet account = R_ChkTrsAcc.account(gty);
		if (account == null || account.de("VLD").getString("").equals("0"))
			return;
		DataSet own = account.ds("normal").ds("ACC").ds("OWN");
		DataField company = doc.ds("CMP").ds(sadUtil.getSADFlow(doc) == 0 ? "EXP" : "CON").de("COD");
		String owner = own.de("CMP").getString("").trim();
		DataField party = owner.equals("") ? doc.ds("DEC").de("COD") : company;
		String code = party.getString("").trim();
		if (code.equals("") || code.equalsIgnoreCase(owner.equals("") ? own.de("DEC").getString("").trim() : owner))
			return;
		MessageDestination md = getList(new MessageDestination[] { gty, party });
		if (e.getID() == KernelEventConstants.DOCUMENT_VERIFY.getID())
			setError(md, lng("Guarantee account of another company or declarant"), md, e);
		else
			setWarning(md, lng("Guarantee account of another company or declarant"), e);
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
