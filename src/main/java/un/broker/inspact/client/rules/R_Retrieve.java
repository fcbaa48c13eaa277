/*
 * Client rule that fetches two amounts from the server for the current inspection document. Once
 * the declaration code, reference year and number and customs office code are all filled in, it
 * copies those four keys into a new DataSet and sends it through middle event 2577. It then writes
 * SAD.AMT.REV and SAD.AMT.RFD from the reply back into the document. Failures are reported in a
 * dialog and leave the document unchanged.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DataVerify;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;

public class R_Retrieve extends Rule {
	private D_InspAct doc;

	public R_Retrieve(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		if (doc.getOperationClassName().equals("Design"))
			return;

		if (doc.ds("SAD").ds("DEC").de("COD").getString("").trim().equals(""))
			return;

		if (doc.ds("SAD").ds("DEC").ds("REF").de("YEA").getString("").trim()
				.equals(""))
			return;

		if (doc.ds("SAD").ds("DEC").ds("REF").de("NBR").getString("").trim()
				.equals(""))
			return;

		if (doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals(""))
			return;

		// A DataVerify event triggers the lookup only in the New and Hidden New operations; any
		// other event type gets past this check in every non-Design operation.
		if (e instanceof DataVerify && !doc.getOperationClassName().equals("New")
            			&& !doc.getOperationClassName().equals("Hidden New"))
			return;

		// The request carries only the four key fields, laid out under the same paths as in the
		// document.
		DataSet source = new DataSet();
		DataSet ide = source.seg("IDE");
		DataSet cuo = ide.seg("CUO");
		cuo.add("COD");
		DataSet sad = source.seg("SAD");
		DataSet dec = sad.seg("DEC");
		dec.add("COD");
		DataSet ref = dec.seg("REF");
		ref.add("YEA");
		ref.add("NBR");

		source.ds("SAD").ds("DEC").de("COD").tryToSetContent(
				doc.ds("SAD").ds("DEC").de("COD").getContent());
		source.ds("SAD").ds("DEC").ds("REF").de("YEA").tryToSetContent(
				doc.ds("SAD").ds("DEC").ds("REF").de("YEA").getContent());
		source.ds("SAD").ds("DEC").ds("REF").de("NBR").tryToSetContent(
				doc.ds("SAD").ds("DEC").ds("REF").de("NBR").getContent());
		source.ds("IDE").ds("CUO").de("COD").tryToSetContent(
				doc.ds("IDE").ds("CUO").de("COD").getContent());

		TransactionEvent te = doc.applyMiddleEvent(2577,
				source);
		if (te.getException() != null)
			KOptionPane
					.showMessageDialog(DesktopMain.sharedInstance(),
							lng("Server error in rule un.broker.InspAct.client.rules.R_Retrieve"));
		else {
			DataSet result = te.getResult();

			// The check uses the untrimmed flag, so a flag of only spaces still shows a dialog and
			// skips the copy.
			if (!result.de("Err_flg").getString("").equals("")) {
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
						lng(result.de("Err_flg").getString("").trim()));
				return;
			}
			
			doc.ds("SAD").ds("AMT").de("REV").tryToSetContent(
					result.ds("SAD").ds("AMT").de("REV").getContent());
			doc.ds("SAD").ds("AMT").de("RFD").tryToSetContent(
					result.ds("SAD").ds("AMT").de("RFD").getContent());
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
