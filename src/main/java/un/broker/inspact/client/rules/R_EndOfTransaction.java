/*
 * Runs when an operation on an inspection act is done: it shows the end-of-transaction dialog with
 * hardcopy and e-mail choices, then fires print, mail, SOR and close events according to the
 * ticked boxes and the chosen option. Closing is withheld while TMP.FLG is set or during
 * "Selectivity Retrieve", which leaves it to R_AutoReRouteSAD; option 4 starts a new act.
 */
package un.broker.inspact.client.rules;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.CommitedServerEvent;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.SendMailEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.KEndOfTransactionDialogDisplayer;
import un.kernel.client.KOuterPage;

/**
 * Manages actions at the end of inspection
 * 1- print document
 * 2- print copy
 * 3- send by email
 * 4- create a new document 
 */
public class R_EndOfTransaction extends Rule {
	
	private D_InspAct doc;
	private VD_InspAct vd;

	public R_EndOfTransaction(VD_InspAct vd) {
		this.vd = vd;
		// The document is taken from the visual document, so both fields refer to the same act.
		this.doc = (D_InspAct)vd.getDocument();
	}

	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent)e;
		JLabel labelInfo = new JLabel();
		labelInfo.setOpaque(true);
		String msg = ev.getFinalAction().getHumanName() + " " + lng("is done.");
		int type = 0;
		
		System.out.println("Operation " + doc.getStartedOperation().getName());
		if(!"System Create".equals(doc.getStartedOperation().getName()) && !"System Retrieve".equals(doc.getStartedOperation().getName())){
			type = 55;
		}else{
			type = 53;
		}
		
		KEndOfTransactionDialog dlg = KEndOfTransactionDialogDisplayer.createKEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, labelInfo);
    
		JCheckBox printDocument = new JCheckBox(lng("Print Inspection Act"));
		JCheckBox printDocumentCondensed = new JCheckBox(lng("Print hardcopy"));
		dlg.addSelectionComponent(printDocumentCondensed);
    // The mail panel pairs a checkbox with a combo box bound to the temporary field fld_destinee,
    // which supplies the address read below.
    KOuterPage mailPanel = new KOuterPage(vd); 
			mailPanel.setLayout(new BorderLayout(15, 0)); 
			JCheckBox sendTo = new JCheckBox(lng("e-Mail to:"));
			mailPanel.add("West", sendTo);
			JComboBox destinee = KOuterPage.getComboBoxPool().getKComboBox();
			mailPanel.add("Center", destinee);
			DataField fld_destinee = mailPanel.tmp("fld_destinee");
			mailPanel.addFacet(destinee, fld_destinee, KVisualDocument.fmt_ANY35(), "history_email_recievers");
		dlg.addSelectionComponent(mailPanel);
  
    KEndOfTransactionDialogDisplayer.showKEndOfTransaction(dlg);
		// The option is read only after the dialog has been shown, so it and the boxes reflect the
		// user's final choice.
		int option = dlg.getOption();
    
		if (printDocument.isSelected()) {
			doc.fire(new KernelEvent(doc, 2524));
		}
		if (printDocumentCondensed.isSelected()) {
			// Event 2525 is fired on the document for the hardcopy print.
			doc.fire(new KernelEvent(doc, 2525));
		}
		
		if (sendTo.isSelected()) { 
				SendMailEvent sme = new SendMailEvent(doc);
				sme.addTo(fld_destinee.getString(""));
				sme.setSubject(lng("Subject"));
				sme.setContent(lng("Body"));
				// The commit event of the finished operation goes with the attachment when the
				// operation has one.
				if(ev.getServerEvent() instanceof CommitedServerEvent){
					sme.addAttachment(doc, (CommitedServerEvent)ev.getServerEvent());
				}else{
					sme.addAttachment(doc);
				}
      doc.fire(sme);
		}
		
		System.out.println("Operation " + doc.getStartedOperation().getName());
		// Option 1 closes the act unless TMP.FLG is set or the operation was "Selectivity
		// Retrieve"; when TMP.FLG is set, R_AutoReRouteSAD offers the close.
		if (option == 1 && !doc.ds("TMP").de("FLG").getBoolean(false) && !"Selectivity Retrieve".equals(doc.getStartedOperation().getName())) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
		}
		
		// Uses the values stored by R_ChkSor: a non-conform act, an authorized user and offence id
		// 0 fire event 2580, before option 2 can return.
		if(!doc.de("CFM").getBoolean(false) && doc.ds("TMP").ds("SOR").de("AUT").getBoolean(false) && doc.ds("TMP").ds("SOR").de("IID").getInt(-1) == 0) {
			doc.fire(new KernelEvent(2580));
		}
		
		
		if (option == 2) {
			return;
		}
		
		// New document
		if (option == 4) {
			// The new act's operation starts before the finished one is closed.
			doc.fire(new StartOperationEvent(doc, "un.broker.inspact.D_InspAct", "New"));
			doc.fire(new DoCloseEvent(ev.getDocument()));
		}
		
		// Close document
		if (option == 0) {
			// Option 0 closes only when TMP.FLG is unset, neither Client.IAss nor Client.EAss is
			// configured as "true", and the operation is not "Selectivity Retrieve".
			if (!doc.ds("TMP").de("FLG").getBoolean(false) && 
					!"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.IAss")) && 
					!"true".equals(GlobalConfigUtilities.getProperty(doc, "Client.EAss")) &&
              !"Selectivity Retrieve".equals(doc.getStartedOperation().getName()) ) {
				doc.fire(new DoCloseEvent(ev.getDocument()));
		}	
  }
 }
	
	/**
	 * Return the string label for the key 'property' for localization
	 *
	 * @param property key label
	 * @return the localized label
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
