package un.broker.asysad.client.rules;

import java.text.SimpleDateFormat;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;

/**
 * Stamps the declaration as its final action is sent: the stamp of the broker (STM.BRO) when a
 * declarant's user sends it, else that of customs (STM.CUS), with the user's name, the customs
 * office and the server's date; the page shows the stamps in their boxes.
 */
public class R_SaveStamp extends Rule {

	private static final long serialVersionUID = 1L;

	public void apply(KernelEvent e) {
		D_asysad doc = (D_asysad) e.getSource();
		DataSet user = new DataSet();
		user.tryToSetContent(DesktopMain.getUserId());
		TransactionEvent te = doc.applyMiddleEvent(3058, user);
		if (te.getException() != null || te.getResult() == null)
			return;
		ServerDate today = new ServerDate();
		today.initServerDate(doc, e);
		String stamp = te.getResult().de("Username").getString("").trim() + "\n" + doc.ds("IDE").ds("CUO").de("COD").getString("")
				+ "\n" + new SimpleDateFormat("dd/MM/yyyy").format(today);
		boolean broker = te.getResult().de("DeclarantFlag").getBoolean(false);
		R_LodgementChecks.lodge(e, doc.ds("STM").de(broker ? "BRO" : "CUS"), stamp);
	}
}
