package un.broker.asysad.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.swing.KTextField;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.kernel.client.KEndOfTransactionDialogDisplayer;

/**
 * At the end of a final action: tells what was done and what the server gave the declaration
 * (R_OperationDone), and offers to print the declaration (1040), its assessment notice (4026, once
 * assessed) and to mail it; then closes the declaration (option 1), starts a new one (option 4) or
 * keeps it open, its form having the focus again. DC_asysad binds it last on OPERATION_DONE, so that
 * what it prints or mails holds what the server gave (VR_Done).
 */
public class R_EndOfTransaction extends Rule {

	private D_asysad doc;
	private VD_asysad vd;

	public R_EndOfTransaction(VD_asysad vd) {
		this.doc = (D_asysad) vd.getDocument();
		this.vd = vd;
	}

	protected void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent) (Object) e;
		String msg = ev.getFinalAction().getHumanName() + " " + lng("is done.");
		if (!R_OperationDone.sharedInstance().getText().equals(""))
			msg += "\n" + R_OperationDone.sharedInstance().getText();
		KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(DesktopMain.sharedInstance(), msg,
				null);
		JCheckBox printDeclaration = new JCheckBox(lng("Print declaration"));
		dlg.addSelectionComponent(printDeclaration);
		boolean assessed = !ev.getServerEvent().getDataSet().ds("RES").ds("normal").ds("IDE").ds("AST").de("NBR").getString("").trim()
				.equals("");
		JCheckBox printNotice = new JCheckBox(lng("Print assessment notice"));
		if (assessed)
			dlg.addSelectionComponent(printNotice);
		JPanel mailPanel = new JPanel(new BorderLayout(15, 0));
		JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
		KTextField destinee = new KTextField();
		mailPanel.add(sendTo, BorderLayout.WEST);
		mailPanel.add(destinee, BorderLayout.CENTER);
		dlg.addSelectionComponent(mailPanel);

		KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
		int option = dlg.getOption();

		if (printDeclaration.isSelected())
			doc.fire(new KernelEvent(doc, 1040));
		if (assessed && printNotice.isSelected())
			doc.fire(new KernelEvent(doc, 4026));
		if (sendTo.isSelected()) {
			SendMailEvent sme = new SendMailEvent(doc);
			sme.addTo(destinee.getText().trim());
			sme.setSubject(lng("Declaration") + " " + doc.ds("IDE").ds("CUO").de("COD").getString("") + " "
					+ doc.ds("IDE").ds("REG").de("SER").getString("") + " " + doc.ds("IDE").ds("REG").de("NBR").getString(""));
			sme.setContent(msg);
			sme.addAttachment(doc);
			doc.fire(sme);
		}
		if (option == KEndOfTransactionDialog.CLOSE) {
			doc.fire(new DoCloseEvent(doc));
		} else if (option == KEndOfTransactionDialog.NEW_DOCUMENT) {
			doc.fire(new DoCloseEvent(doc));
			doc.fire(new StartOperationEvent(doc, "un.broker.asysad.D_asysad", "New"));
		} else if (vd.getSelectedForm() != null) {
			doc.fire(new GUIFormGainFocusEvent(doc, vd.getSelectedForm()));
		}
	}

	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
