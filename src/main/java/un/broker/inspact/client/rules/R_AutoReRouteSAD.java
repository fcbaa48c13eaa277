package un.broker.inspact.client.rules;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.inspact.D_InspAct;

/**
 * Rule run after an operation completes with TMP.FLG set: it asks for exactly one re-route colour
 * and starts the matching operation on the declaration.
 */
public class R_AutoReRouteSAD extends Rule {
	
	private D_InspAct doc;
	
	public R_AutoReRouteSAD(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		// The cast assumes this rule is only bound to operation-done events; any other event type
		// throws ClassCastException.
		OperationDoneEvent ev = (OperationDoneEvent)e;
		
		// Do not act unless the TMP flag is set
		if (!doc.ds("TMP").de("FLG").getBoolean(false)) {
			return;
		}
			
		JLabel labelInfo = new JLabel();
		String msg = lng("All selectivity criteria are signed off, Re-route the declaration: ");
		KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(), msg, labelInfo);
		
		JCheckBox rerouteGreen = new JCheckBox(lng("Re-route to green"));
		dlg.addSelectionComponent(rerouteGreen);
		JCheckBox rerouteBlue = new JCheckBox(lng("Re-route to blue"));
		dlg.addSelectionComponent(rerouteBlue);
		
		//Disable already sent color
		if(doc.ds("TMP").de("COL") != null && doc.ds("TMP").de("COL").getContent() != null && !"".equals(doc.ds("TMP").de("COL").getContent())){
			// A colour already recorded in TMP.COL ("GRE" or "BLU") is ticked and the other box
			// disabled.
			if(doc.ds("TMP").de("COL").getContent().equals("GRE")){
				rerouteGreen.setSelected(true);
				rerouteBlue.setEnabled(false);
			}
			if(doc.ds("TMP").de("COL").getContent().equals("BLU")){
				rerouteBlue.setSelected(true);
				rerouteGreen.setEnabled(false);
			}
		}
		
		
		// Show the dialog until exactly one colour is selected
		do {
			// Shown at least once, and again until exactly one box is ticked; closing it with none
			// or both ticked keeps the user in the loop.
			dlg.show();
		} while ((rerouteBlue.isSelected() == false && rerouteGreen.isSelected() == false) || (rerouteBlue.isSelected() == true && rerouteGreen.isSelected() == true));
			
		int option = dlg.getOption();
			
		DataSet keys = new DataSet("keys");
		keys.add("instanceId");
		// SAD.SID is filled by R_ChkKeys from the declaration's instanceId.
		keys.de("instanceId").tryToSetContent(doc.ds("SAD").de("SID").getContent());
		
		if (rerouteBlue.isSelected()) {
			KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "Re-route to blue", keys);
			doc.fire(evt);
		}
		if (rerouteGreen.isSelected()) {
			KernelEvent evt = new StartOperationEvent("un.asybrk B_asysad", doc, "Re-route to green", keys);
			doc.fire(evt);
		}
			
		// Option 1 closes the document only after the re-route operation has been fired.
		if (option == 1) {
			doc.fire(new DoCloseEvent(ev.getDocument()));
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
