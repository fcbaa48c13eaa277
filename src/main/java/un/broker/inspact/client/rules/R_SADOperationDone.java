/*
 * Runs when an operation on the inspection document finishes and, after a Selectivity Retrieve or
 * System Retrieve, may offer to re-route the declaration. For Selectivity Retrieve the prompt
 * appears only when getSelectivityAfterAssesment holds. That method asks getSADFlow whether the
 * declaration model is import or export, and then reads client configuration flags. The chosen
 * colour starts a re-route operation keyed by the declaration's SID, and dialog option 1 then
 * closes the document.
 */
package un.broker.inspact.client.rules;

import java.util.Date;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.events.OperationDoneEvent;
import so.kernel.core.events.StartOperationEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

public class R_SADOperationDone extends Rule implements C_InspAct {
	private D_InspAct doc;

	public R_SADOperationDone(D_InspAct doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {
		OperationDoneEvent ev = (OperationDoneEvent) e;
		AbstractOperation oc = ev.getStartOperation();
		
		//requesting re-route destination
		if (oc.getName().equals("Selectivity Retrieve") &&
				getSelectivityAfterAssesment() || 
		oc.getName().equals("System Retrieve")) {
	
			JCheckBox rerouteGreen;
			JCheckBox rerouteBlue;
			JLabel labelInfo =  new JLabel();
				
			String msg = lng("Re-route the declaration:");
			KEndOfTransactionDialog dlg = new KEndOfTransactionDialog(DesktopMain
					.sharedInstance(), msg, labelInfo);
			boolean isSysRetrieve = false;
			
			if (oc.getName().equals("System Retrieve")) {
				isSysRetrieve = true;
				}
			
			rerouteGreen = new JCheckBox(lng("Re-route to green"));
		    rerouteBlue = new JCheckBox(lng("Re-route to blue"));
		    
		    // For System Retrieve no checkboxes are added and the dialog is not shown, so no
		    // re-route starts; only the close decision below still reads the dialog.
		    if (!isSysRetrieve) {
		    
			dlg.addSelectionComponent(rerouteGreen);
			dlg.addSelectionComponent(rerouteBlue);
					
			// A preset TMP.COL of GRE or BLU ticks the matching box and disables the other, so the
			// user can only keep or clear that choice.
			if (doc.ds("TMP").de("COL") != null && 
					doc.ds("TMP").de("COL").getContent() != null && !"".equals(doc.ds("TMP").de("COL").getContent()) ) {
						
				if (doc.ds("TMP").de("COL").getContent().equals("GRE")) {
					rerouteGreen.setSelected(true);
					rerouteBlue.setEnabled(false);
				}
					
				if (doc.ds("TMP").de("COL").getContent().equals("BLU")) {
					rerouteBlue.setSelected(true);
					rerouteGreen.setEnabled(false);
				}
				
			}
		    
			// exactly one of the two options must be selected
			do {
				// The dialog is shown at least once, even if TMP.COL already selected one box.
				dlg.show();
			} while((!rerouteBlue.isSelected() && !rerouteGreen.isSelected()) || 
			 (rerouteBlue.isSelected() && rerouteGreen.isSelected()));
		    }
			// The SID is passed as instanceId, the key that each started re-route operation
			// receives.
			int option = dlg.getOption();
			DataSet keys = new DataSet();
			keys.add("instanceId");
			keys.de("instanceId").tryToSetContent(doc.ds("SAD").de("SID").getContent());
			if (!isSysRetrieve) {
			if (rerouteBlue.isSelected()) {
				//start the re-route to blue operation
				KernelEvent evt = new StartOperationEvent(
						"un.asybrk B_asysad",
						doc,
						"Re-route to blue", keys );
				doc.fire(evt);
			}	
			if (rerouteGreen.isSelected()) {
				//start the re-route to green operation
				KernelEvent evt = new StartOperationEvent(
						"un.asybrk B_asysad",
						doc,
						"System re-route to green", keys );
				doc.fire(evt);
			}
			}							
				
			// Only option 1 closes the document whose finished operation raised this event.
			if (option == 1) {
				doc.fire(new DoCloseEvent(ev.getDocument()));
			}

		}

	}

	/** Method checks whether the declaration is import or export 
	 * and returns a flag accordingly
	 * @return 0 for export, 1 for import, -1 if unknown
	 */
	public int getSADFlow() {
		
		final String modTab = "UN_MOD_TAB";
		String flow = "";
		String fld_cod;
		String fld_gpc;
			
		// MOD must have at least one character: its last character becomes the CP1_COD key and the
		// rest the MOD_COD key, so a model of IM4 gives MOD_COD IM and CP1_COD 4.
		String model = doc.ds("SAD").de("MOD").getString().trim();
		fld_cod = model.substring(0, model.length() - 1).trim();
        fld_gpc = model.substring(model.length() - 1).trim();
        
        ArefHTCompatible verifier = VerifierDelegator.getVerifier(doc);
        Date now = (Date)doc.de("WDE").getContent(); 
        		
        // Looks up MOD_FLW in UN_MOD_TAB for this model as of the document's WDE date; only the
        // first row is read, and the iterator is closed on every return path.
        Iterator<String> it = verifier.find(modTab, now, "MOD_FLW", 
        		new String[] {"MOD_COD", "CP1_COD"}, 
        		new Object[] {fld_cod, fld_gpc});
       
        if (it.hasNext()) {
        	String typ = it.next();
        		if (typ.equals("0")) {
        			flow = "E";
        			if (it != null)
        				verifier.closeIterator(it);
        				return 0;
        		} else {
        			if (typ.equals("1")) {
        			flow = "I";
        			if (it != null)
        				verifier.closeIterator(it);
        				return 1;
        } else {
        	flow = "";
        	if (it != null)
        		verifier.closeIterator(it);
        		return -1; 
        			}
        		}
        }  else {
        	
        	if (it != null)
        		verifier.closeIterator(it);
        		return -1;
        }
	}
	
	/** Returns whether selectivity follows assessment for this declaration */
	public boolean getSelectivityAfterAssesment() {
		boolean importSadFlow = (getSADFlow() == 1); 
		DataSet sad;
		// Builds a context in the shape of an un.asybrk B_asysad document, holding the customs
		// office and the split model, which every GlobalConfigUtilities lookup below receives.
		sad = new DataSet();
		sad.setName("un.asybrk B_asysad");
		sad.seg("normal");
		sad.ds("normal").seg("IDE");
		sad.ds("normal").ds("IDE").seg("TYP");
		sad.ds("normal").ds("IDE").ds("TYP").add("SAD");
		sad.ds("normal").ds("IDE").ds("TYP").add("PRC");
		sad.ds("normal").ds("IDE").seg("CUO");
		sad.ds("normal").ds("IDE").ds("CUO").add("COD");
		
        sad.ds("normal").ds("IDE").ds("CUO").de("COD").tryToSetContent(doc.ds(
				"IDE").ds("CUO").de("COD").getContent());
		
        String fld_cod;
		String fld_gpc;
        String model = doc.ds("SAD").de("MOD").getString().trim();
		fld_cod = model.substring(0, model.length() - 1).trim();
        fld_gpc = model.substring(model.length() - 1).trim();
        
        sad.ds("normal").ds("IDE").ds("TYP").de("SAD").tryToSetContent(fld_cod);
        sad.ds("normal").ds("IDE").ds("TYP").de("PRC").tryToSetContent(fld_gpc);
		
		
		// True when the flow's own flag is "true" (Client.IAss for import, Client.EAss otherwise,
		// including an unknown flow of -1), or when none of the four flags is "true"; an export
		// model with only Client.ESel set returns false.
		if (   (importSadFlow && "true".equals(GlobalConfigUtilities.getProperty(
				sad,"Client.IAss")))
				|| (!importSadFlow && "true".equals(GlobalConfigUtilities
						.getProperty(sad,"Client.EAss")))
				|| (!"true".equals(GlobalConfigUtilities
						.getProperty(sad,"Client.IAss"))
				&& !"true".equals(GlobalConfigUtilities
						.getProperty(sad,"Client.EAss"))
				&& !"true".equals(GlobalConfigUtilities
						.getProperty(sad,"Client.ISel"))
				&& !"true".equals(GlobalConfigUtilities
						.getProperty(sad,"Client.ESel")))) {
				
			return true;
		} else {
			return false;
		}
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
