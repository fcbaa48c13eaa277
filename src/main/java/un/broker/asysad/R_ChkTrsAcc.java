package un.broker.asysad;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

/**
 * The guarantee of the declaration (box 52, FIN.GTY.NAM) is the reference of a guarantee account
 * (type "G") of the server: valid (2028) and not suspended (2030). Its amount and the date it was
 * given fill the guarantee's amount and date (FIN.GTY.AMT, FIN.GTY.DAT).
 */
public class R_ChkTrsAcc extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		DataSet gty = d.getParent();
		if (!d.isEnabled() || "View".equals(d.getDocument().getOperationClassName()))
			return;
		gty.de("AMT").tryToSetContent(null);
		gty.de("DAT").tryToSetContent(null);
		if (d.getString("").trim().equals(""))
			return;
		DataSet account = account(d);
		if (account == null)
			return;
		if (account.de("VLD").getString("").equals("0") || !account.de("TYP").getString("").equals("G")) {
			setError(d, lng("Invalid guarantee reference"), e);
			return;
		}
		DataSet source = new DataSet();
		source.seg("ACC").add("COD").tryToSetContent(d.getString("").trim());
		source.ds("ACC").seg("DAT").copyFrom(account.ds("normal").ds("ACC").ds("DAT"));
		TransactionEvent te = d.getDocument().applyMiddleEvent(2030, source);
		if (te.getException() != null || te.getResult() == null || te.getResult().getContent() == null)
			return;
		DocumentRead_Item item = (DocumentRead_Item) te.getResult().getContent();
		if (item.getType() == DocumentRead_Item.NOT_FOUND) {
			setError(d, lng("Guarantee account is suspended"), e);
			return;
		}
		gty.de("AMT").tryToSetContent(item.getDataSet().ds("normal").ds("ACC").de("AMT").getContent());
		gty.de("DAT").tryToSetContent(account.ds("normal").ds("ACC").ds("DAT").de("BEG").getContent());
	}

	/**
	 * The server's account of the reference the field holds (2028): VLD ("0" invalid), TYP, and
	 * under normal.ACC its validity (DAT.BEG, DAT.END) and owner (OWN.CMP, OWN.DEC); null when the
	 * server does not answer.
	 */
	public static DataSet account(DataField reference) {
		DataSet source = new DataSet();
		source.seg("ACC").add("COD").tryToSetContent(reference.getString("").trim());
		TransactionEvent te = reference.getDocument().applyMiddleEvent(2028, source);
		return te.getException() != null ? null : te.getResult();
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
