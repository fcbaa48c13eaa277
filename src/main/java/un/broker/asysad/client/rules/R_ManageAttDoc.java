/*
 * Handles kernel events for the attached-documents panel of the declaration. It uses the TEM/ATD
 * dataset as a staging area between the panel and each item's ATD/DOC attachment list. Event 49
 * checks every attachment and loads the first failing one into staging with an error. Events 3124
 * and 3127 validate the staged values, then append them or write them back. Event 3125 deletes an
 * attachment, and 3126 loads one into staging. checkFields may ask the server through middle event
 * 11117 for a matching scan document and store its instanceId in SCAN_EDOC. It reads the static
 * noScanRequired list, which apply refreshes first.
 */
package un.broker.asysad.client.rules;

import java.util.Arrays;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.StartOperationEvent;
import so.swing.KComboBox;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_AttDoc;
import un.broker.asysad.client.VP_AttDoc;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManageAttDoc extends Rule implements C_asysad {

	private VD_asysad vd;
	/**
	 * Comma-separated attachment codes exempt from the scan requirement. It is static, so all
	 * instances share it; it is reloaded at the start of every apply and read later by
	 * checkFields.
	 */
	private static String noScanRequired ;
    
	/**
	 * Resolves a localized message from the "un.asybrk" bundle, with the English text used as the
	 * key.
	 */
	public static String lng(String property) {

		return IntlObj.createMessage("un.asybrk", property);
	}
	
	public R_ManageAttDoc(VD_asysad vd) {

		this.vd = vd;
	}

	//////////////////////////////////////////////////////////////////////////////
	// apply
	//////////////////////////////////////////////////////////////////////////////

	public void apply(KernelEvent e) {

		DataSet field = (DataSet) e.getSource();
		// The event source may be the document itself or a dataset nested inside it; for the
		// latter the owning document is fetched.
		D_asysad doc = D_asysad.class.isInstance(field) ? (D_asysad) field : (D_asysad) field.getDocument();
		
		//DE that contains registration date
		DataField df = (DataField)doc.ds("IDE").ds("REG").de("DAT").clone();
		// The isApplyControl result gates only the scan checks in event 49; the blank-reference
		// check runs regardless of it.
		R_ApplyAfterUpgrade applyAfterUpdate = new R_ApplyAfterUpgrade(df);
		Boolean apply = applyAfterUpdate.isApplyControl();
		
		// Read again on every event, so a configuration change applies without restarting; null is
		// replaced so the split calls never see null.
		noScanRequired = GlobalConfigUtilities.getProperty("Client.AW.NoScanRequired");
		
		if (noScanRequired == null){
			noScanRequired = "";
		}

		// Documents opened under the "Control Results" operation bypass all of the handling below.
		if ("Control Results".equals(doc.getOperationClassName())) {

			return;
		}

		// Staging dataset bound to the edit panel; every case reads it, fills it or clears it.
		DataSet tmp = doc.ds("TEM").ds("ATD");

		switch (e.getID()) {

		// Checks attachments item by item, both counted from 1. It stops at the first failure,
		// loads that attachment into staging and attaches the error to staging REF so the panel
		// shows it; later attachments are not checked.
		case 49: {
			
			KNumberedSubDataSet itmSds = (KNumberedSubDataSet) doc.ds("ITM");
            

            for (int i=1;i<=itmSds.countDocuments();i++){

            	KNumberedSubDataSet attSds = (KNumberedSubDataSet) itmSds.getDocument(i).ds("ATD").ds("DOC");
            	
            	for (int j=1;j<=attSds.countDocuments();j++){
            		
            		DataSet att= attSds.getDocument(j);
            		// The reference must not be blank; this check ignores the date gate and the
            		// exemption list.
            		if ("".equals(att.de("REF").getString("").trim())) {
            			updTempFields(att,tmp) ; // display the fields of the offending document
            			// check if document is exempted or not
            			getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
    					setError(tmp.de("REF"), lng("Attached Document Reference is Mandatory"), KernelEventConstants.DATA_VERIFY);
    					return;
            		}

            		// Check if document is exempted from being scanned
            		boolean isValDec = Arrays.asList(noScanRequired.split(",")).contains(att.de("COD").getString("")); 
            				
            		// Exemption matches whole codes after splitting on commas without trimming, so
            		// with list "A, X" the code "X" is not exempt but " X" is. The error needs no
            		// scan id, no authority, the date gate on and a non-exempt code.
            		if ("".equals(att.de("SCAN_EDOC").getString("").trim()) && att.de("AUT").getString("").trim().equals("") && apply && !isValDec ) {
            			
            			updTempFields(att,tmp); 
            			// check if document is exempted or not
            			getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
            			setError(tmp.de("REF"), lng("No scan document referenced for this attached document."), KernelEventConstants.DATA_VERIFY);
						return;
            		}
            		
            		// One server lookup per attachment. This also returns true when the call
            		// fails, so a failed lookup is reported as a missing scan, under the same
            		// conditions as above.
            		boolean linked = isLinkedOrNotFound(doc, att);
            		// if linked and not exempted then we should have a message : doc not scanned or not found
        			if (linked && att.de("AUT").getString("").trim().equals("") && apply && !isValDec) {
        				updTempFields(att,tmp); 
        				// check if document is exempted or not
        				getVP().updVisibleButton(false, !"1".equals(att.de("RUL").getContent()));
    					setError(tmp.de("REF"), lng("No scan document referenced for this attached document."), KernelEventConstants.DATA_VERIFY);
    					return ;
    				}            	
            	}
            }
            // Reached only when every attachment passed, leaving no error from this rule.
            break;
        }
		
		// Adds the staged attachment at one past the item's last rank; for example, an item with
		// two attachments gets rank 3. Staging is cleared only when validation passes, so the user
		// can correct the values.
		case 3124: {
			
			if (checkFields(tmp, doc, e)) {

				// checkFields has already confirmed ITM is within 1..count, so this lookup stays
				// in range.
				KNumberedSubDocument itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));
				KNumberedSubDataSet sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
				DS_Att att = (DS_Att) sds.at(sds.countDocuments() + 1);
				upd(tmp, att);
				clearFields(tmp);
			}
			break;
		}

		case 3125: {

			// The source must be a DS_Att nested under a DS_Itm, since both the cast and
			// getAncestor depend on it.
			KNumberedSubDataSet sds = (KNumberedSubDataSet) field.getAncestor(DS_Itm.class).ds("ATD").ds("DOC");
			sds.deleteDocument((DS_Att) field);
			clearFields(tmp);
			break;
		}

		case 3126: {

			// Copies the clicked attachment, including its RNK, into staging; that RNK later tells
			// 3127 where to write back.
			updTempFields(field, tmp);
			// check if document is exempted or not
			getVP().updVisibleButton(false, !"1".equals(field.de("RUL").getContent()));
			break;
		}

		case 3127:
		{

			if (checkFields(tmp, doc, e)) {

				// Writes back only when staging holds a positive rank, that is, after a 3126 load.
				// When RNK is null, getInt(-1) gives -1, nothing is written, and staging is still
				// cleared.
				if (tmp.de("RNK").getInt(-1) > 0) {

					KNumberedSubDocument itm = ((KNumberedSubDataSet) doc.ds("ITM")).getDocument(tmp.de("ITM").getInt(0));

					KNumberedSubDataSet sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");
					DS_Att att = (DS_Att) sds.getDocument(tmp.de("RNK").getInt());
					upd(tmp, att);
				}

				clearFields(tmp);
			}

			break;
		}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	// checkFields
	//////////////////////////////////////////////////////////////////////////////

	private boolean checkFields(DataSet tmp, D_asysad doc, KernelEvent e) {

		// Checks run in a fixed order and the first failure shows a dialog and returns false; a
		// blank item number reads as 0 and is rejected.
		int itemNumber = tmp.de("ITM").getInt(0);

		if (itemNumber < 1 || itemNumber > ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments()) {

			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Invalid item number"), lng("ERROR"),
					KOptionPane.ERROR_MESSAGE);

			return false;
		}
		else if ("".equals(tmp.de("COD").getString(""))) {

			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Attached Document Code is mandatory"), lng("ERROR"),
					KOptionPane.ERROR_MESSAGE);

			return false;
		}
		else if ("".equals(tmp.de("REF").getString(""))) {

			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Reference is mandatory"), lng("ERROR"),
					KOptionPane.ERROR_MESSAGE);

			return false;
		}
		else if ("".equals(tmp.de("DAT").getString(""))) {

			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Reference date is mandatory"), lng("ERROR"),
					KOptionPane.ERROR_MESSAGE);

			return false;
		}
		else if ("".equals(doc.ds("DEC").de("COD").getString(""))) {

			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Declarant code must be entered"), lng("ERROR"),
					KOptionPane.ERROR_MESSAGE);

			return false;
		}else {
			
			// Mandatory validation of scan document
			boolean isValDec = Arrays.asList(noScanRequired.split(",")).contains(tmp.de("COD").getString("")); 
			

				// The server lookup runs only for non-exempt codes with no authority. If an
				// authority is entered or the code is exempt, SCAN_EDOC is left as it is and the
				// method returns true.
				if (tmp.de("AUT").getString("").trim().equals("") && !isValDec ) {

					DataSet source = new DataSet();
					source.seg("SCN").add("DEC");
					source.ds("SCN").add("COD");
					source.ds("SCN").add("REF");
					source.ds("SCN").add("DAT");
					source.ds("SCN").de("DEC").tryToSetContent(doc.ds("DEC").de("COD").getContent());
					source.ds("SCN").de("COD").tryToSetContent(tmp.de("COD").getContent());
					source.ds("SCN").de("REF").tryToSetContent(tmp.de("REF").getContent());
					source.ds("SCN").de("DAT").tryToSetContent(tmp.de("DAT").getContent());
					// A document in the "New" operation sends -1 as the target; otherwise it sends
					// its own instanceId key.
					if (doc.getStartedOperation().getName().equals("New")) {
						source.add("TARGET_INSTANCE_ID").tryToSetContent(-1);
					}
					else {
						source.add("TARGET_INSTANCE_ID").tryToSetContent(doc.getKeys().de("instanceId").getContent());
					}
					// Groups the four lookup fields into one destination so that a server error
					// marks all of them.
					MessageDestination md = getList(new MessageDestination[]{
							  		doc.ds("DEC").de("COD"),
							  		tmp.de("COD"), 
							  		tmp.de("DAT"),
							  		tmp.de("REF")
							  });
					
					TransactionEvent te = doc.applyMiddleEvent(11117, source);

					// A server exception or an empty result blocks saving with an error rather
					// than a dialog.
					if (te.getException() != null || te.getResult() == null) {

						setError(md, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkScan"), e);
						return false;
					}
					// A result without an instanceId means no scan matched, and the user is
					// offered an upload.
					if (te.getResult().de("instanceId") == null || te.getResult().de("instanceId").getContent() == null) {
							
							
							int answer = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
									lng("Error: Scan document not found! Would you like to upload documents now?"),
									lng("Scan Documents Upload"),
									KOptionPane.YES_NO_OPTION);
							if (answer == 0) { //Click on Yes
								
								DataSet scan = new DataSet();
								// On Yes, a new D_Scan transaction opens with declarant, code,
								// reference and date prefilled from staging and locked. It still
								// returns false, so the attachment must be submitted again after
								// uploading.
								StartOperationEvent soe = new StartOperationEvent(scan,"un.asyscan.scan.D_Scan","New");
						        if (soe.getShortcut() == null || soe.getOperation() == null) {
						            return false;
						        }
						    
						        VisualDocument vd_report = (VisualDocument) VisualBinderManager.startUserTransactionVisualBinder(soe.getShortcut(), soe.getOperation());
						        Document doc_report = vd_report.getDocument();
						        
						        try {
						         // disable and prefill the scan document fields
						         doc_report.ds("DEC").de("COD").setEnabled(false);
						         doc_report.ds("DOC").de("COD").setEnabled(false);
						         doc_report.ds("DOC").de("REF").setEnabled(false);
						         doc_report.ds("DOC").de("DAT").setEnabled(false);
						         doc_report.ds("DEC").de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent()) ;
						         doc_report.ds("DOC").de("COD").tryToSetContent(tmp.de("COD").getContent()) ;
						         doc_report.ds("DOC").de("REF").tryToSetContent(tmp.de("REF").getContent()) ;
						         doc_report.ds("DOC").de("DAT").tryToSetContent(tmp.de("DAT").getContent()) ;
						            
						        }
						        catch(Exception ex) {
						         ex.printStackTrace();
						        } 
						        return false;
							}else  //Click on No
								return false;
						}
							else {
								// The found scan id goes into staging, and upd then copies it onto
								// the attachment.
								tmp.de("SCAN_EDOC").tryToSetContent(te.getResult().de("instanceId").getContent());
							}
				}
		}
		return true;
	}
	
	/**
	 * Sends the same request as checkFields. It returns false only when the server answers without
	 * an exception and with a non-null instanceId.
	 */
	private boolean isLinkedOrNotFound(D_asysad doc, DataSet tmp) {

		DataSet source = new DataSet();
		source.seg("SCN").add("DEC");
		source.ds("SCN").add("COD");
		source.ds("SCN").add("REF");
		source.ds("SCN").add("DAT");
		source.ds("SCN").de("DEC").tryToSetContent(doc.ds("DEC").de("COD").getContent());
		source.ds("SCN").de("COD").tryToSetContent(tmp.de("COD").getContent());
		source.ds("SCN").de("REF").tryToSetContent(tmp.de("REF").getContent());
		source.ds("SCN").de("DAT").tryToSetContent(tmp.de("DAT").getContent());
		if (doc.getStartedOperation().getName().equals("New")) {
			source.add("TARGET_INSTANCE_ID").tryToSetContent(-1);
		}
		else {
			source.add("TARGET_INSTANCE_ID").tryToSetContent(doc.getKeys().de("instanceId").getContent());
		}
		
		TransactionEvent te = doc.applyMiddleEvent(11117, source);

		if (te.getException() == null && te.getResult() != null) {
			if (te.getResult().de("instanceId") == null || te.getResult().de("instanceId").getContent() == null) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// clearFields
	//////////////////////////////////////////////////////////////////////////////

	private void clearFields(DataSet tmp) {

		// Nulls every staged field and resets the authority combo to its first entry. Clearing REF
		// messages removes any error set in event 49, and both panel buttons become visible again.
		tmp.de("ITM").tryToSetContentNull();
		tmp.de("COD").tryToSetContentNull();
		tmp.de("NAM").tryToSetContentNull();
		tmp.de("AUT").tryToSetContentNull();
		KComboBox kcbx = getVP().getAuthorityField();
		kcbx.setSelectedIndex(0);
		
		tmp.de("REF").tryToSetContentNull();
		tmp.de("DAT").tryToSetContentNull();
		tmp.de("RUL").tryToSetContentNull();
		tmp.de("IMG").tryToSetContentNull();
		tmp.de("RNK").tryToSetContentNull();
		tmp.de("REF").clearMessages(KernelEventConstants.IMPOSSIBLE_EVENT);		
		tmp.de("SCAN_EDOC").tryToSetContentNull();
		getVP().updVisibleButton(true, true);
	}

	/**
	 * Returns page 0 of the first VF_AttDoc form in the visual document, or null when none is
	 * present.
	 */
	private VP_AttDoc getVP() {

		for (int i = 0; i < vd.getVisualFormCount(); i++) {

			if (VF_AttDoc.class.isInstance(vd.getVisualFormAt(i))) {

				return (VP_AttDoc) vd.getVisualFormAt(i).getVisualPageAt(0);
			}
		}

		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// upd
	//////////////////////////////////////////////////////////////////////////////

	private void upd(DataSet tmp, DS_Att att) {

		// Copies staged values onto the attachment; ITM and RNK are not copied because the caller
		// has already chosen the position.
		att.de("COD").tryToSetContent(tmp.de("COD").getContent());
		att.de("NAM").tryToSetContent(tmp.de("NAM").getContent());
		att.de("AUT").tryToSetContent(tmp.de("AUT").getContent());
		att.de("REF").tryToSetContent(tmp.de("REF").getContent());
		att.de("DAT").tryToSetContent(tmp.de("DAT").getContent());
		att.de("RUL").tryToSetContent(tmp.de("RUL").getContent());
		att.de("IMG").tryToSetContent(tmp.de("IMG").getContent());
		// When the trimmed authority is EXEMPTION, the attachment keeps its existing SCAN_EDOC.
		if(!tmp.de("AUT").getString("").trim().equals("EXEMPTION"))
			att.de("SCAN_EDOC").tryToSetContent(tmp.de("SCAN_EDOC").getContent());
	}

	private void updTempFields(DataSet field, DataSet tmp) {

		tmp.de("COD").tryToSetContent(field.de("COD").getContent());
		tmp.de("NAM").tryToSetContent(field.de("NAM").getContent());
		tmp.de("AUT").tryToSetContent(field.de("AUT").getContent());
		tmp.de("REF").tryToSetContent(field.de("REF").getContent());
		tmp.de("DAT").tryToSetContent(field.de("DAT").getContent());
		tmp.de("RUL").tryToSetContent(field.de("RUL").getContent());
		tmp.de("IMG").tryToSetContent(field.de("IMG").getContent());
		// ITM is taken from the enclosing item's RNK, so the source must sit under a DS_Itm.
		tmp.de("ITM").tryToSetContent(field.getAncestor(DS_Itm.class).de("RNK").getContent());
		tmp.de("RNK").tryToSetContent(field.de("RNK").getContent());
		tmp.de("SCAN_EDOC").tryToSetContent(field.de("SCAN_EDOC").getContent());
	}
	
}
