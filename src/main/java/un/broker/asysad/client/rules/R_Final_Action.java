/*
 * Checks a customs declaration just before an operation on it is sent and blocks that operation by
 * consuming the event when a check fails or the user declines. apply reads the operation ID from
 * the PrepareDocumentToSendEvent and then runs its steps in order: the selectivity-flag lookup,
 * the prior-year and split-line checks, a per-operation branch that either blocks or builds a
 * confirmation message, the confirmation dialog, the simplified-declaration agent lookup, an
 * optional automatic-payment dialog, the lane check in CheckColor, and finally the progress bar.
 * The payment dialog's Swing components, the amount due, the currency and the chosen payment means
 * are fields. apply sets them before it shows the dialog, and the inner PayAction listener reads
 * and changes them while the dialog is open.
 */
package un.broker.asysad.client.rules;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.client.DesktopMain;
import so.kernel.client.KEndOfTransactionDialog;
import so.kernel.client.KLookupModel;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Message;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.events.StartOperationEvent;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KOptionPane;
import so.swing.KTextField;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;
import un.kernel.client.KOuterPage;

/**
 * Rule to check if a declaration is ready for being validated by the user.
 *  
 */
public class R_Final_Action  extends Rule implements PropertyChangeListener{

	/**
	 * Each field from here to payMop is set only while apply builds the payment dialog. PayAction
	 * reads and toggles them, so it only works after apply has created them.
	 */
	private KEndOfTransactionDialog dlg;
	private JCheckBox chkPaySAD;
	private KComboBox payMopCombo;
	private KComboBox payBnkCombo;
	private KTextField payText;
	private JFormattedTextField payAmtTnd;
	private JFormattedTextField payAmtChg;
	private KLabel payLabel;
	private KLabel TndLabel;
	private KLabel ChgLabel;
	private DecimalFormat numberFormat;
	/**
	 * Duty amount due, taken from FIN.AMT.DTY. Both the validation loop in apply and PayAction
	 * compare the tendered amount against it.
	 */
	private Double amtTBP;
	private String currency;
	/**
	 * Neutral dialog message, set to the empty string. Writing it back clears an earlier warning
	 * once the input passes.
	 */
	private String msg;
	/**
	 * Payment means last read from the combo. It holds the translated label, so comparisons must
	 * also go through lng().
	 */
	private String payMop;
	/**
	 * Progress popup passed in by the constructor. It is shown at the end of apply only when no
	 * step has consumed the event.
	 */
	ProgressBar progressPopup;

	public R_Final_Action(ProgressBar _progressPopup) {
		progressPopup = _progressPopup;
	}

	/**
	 * Any step can veto the operation by calling e.consume(). Most blocking steps also return at
	 * once, but a cancelled confirmation or a release-order prompt only consumes and lets apply go
	 * on. The payment step and the progress bar then check isConsumed themselves.
	 */
	public void apply(KernelEvent e) {
		D_asysad sad = (D_asysad) e.getSource();
		String message = null;		
		// The operation ID taken here selects every branch below. ev.getResult() is also where the
		// payment values are copied, so that they travel with the document being sent.
		PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) (Object) e;		
		int op = ev.getOperation().getID();
		boolean confirmationRequired = false;
		boolean confirmationColorReqired = false;
		DataSet source ;
		TransactionEvent te;
		DataSet result;
		boolean flgSelectivityAfterAssessment = false;

		/** Get the flgSelectivityAfterAssessment value*/
		source = new DataSet();	
		// Builds a request under "normal" holding the declaration type, the procedure and the
		// customs office code copied from the declaration. The server looks up the selectivity
		// flags for this combination.
		source.seg("normal").seg("IDE").seg("TYP").add("PRC").copyFrom(sad.ds("IDE").ds("TYP").de("PRC"));
		source.ds("normal").ds("IDE").ds("TYP").add("SAD").copyFrom(sad.ds("IDE").ds("TYP").de("SAD"));
		source.ds("normal").ds("IDE").seg("CUO").add("COD").copyFrom(sad.ds("IDE").ds("CUO").de("COD"));
		// The flags are read only when the call gives a result and no exception. Otherwise
		// flgSelectivityAfterAssessment stays false and the FLGSELAFTASS and FLGGSEL fields on the
		// declaration keep their old values.
		te = sad.applyMiddleEvent(330, source);
		if (te.getException() == null && te.getResult() != null) {
			flgSelectivityAfterAssessment =te.getResult().de("FLGSELAFTASS").getBoolean();
			sad.de("FLGSELAFTASS").tryToSetContent(flgSelectivityAfterAssessment);	
			sad.de("FLGGSEL").tryToSetContent(te.getResult().de("FLGGSEL").getBoolean());	
		}
		/**Check if there is a restriction to request for assessment of previous years declarations*/		
		if( (op == 261 || op == 324 || op == 382 ) &&  
			"Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PECurYear"))){
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			String errorMsg = "";
			if(op == 261){
				errorMsg =  lng("Cancelation of declarations assessed in previous years prohibited");
			}else{
				errorMsg = lng("Post-entry of declarations assessed in previous years prohibited");
			}
			// The assessment date IDE.AST.DAT supplies the year. When it is null the current date
			// is used, so the year test below can never block that case.
			cal.setTime(sad.ds("IDE").ds("AST").de("DAT").getContent() != null ? 
						(java.util.Date)sad.ds("IDE").ds("AST").de("DAT").getContent() : 
						new java.util.Date());
			// The operation is blocked only if the declaration has an assessment serial and was
			// assessed in an earlier calendar year. A declaration assessed one year before the
			// current one is refused, while one assessed this year passes.
			if(!"".equals(sad.ds("IDE").ds("AST").de("SER").getString("")) && 
			    cal.get(Calendar.YEAR) < currentYear){
				KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), 
						errorMsg);
				e.consume();
				return;

			}
		}
		//Check that if line values i.e. split lines were used, that they are not empty
		if( (op == 275 || op == 276 || op == 273 || op == 271 || op == 259 || 
				op == 280 || op == 278 || op == 324 || op == 382)
			&& "1".equals(GlobalConfigUtilities.getProperty(sad,"Client.AW.Man"))
			&& !"".equals(sad.ds("IDE").de("MAN").getString(""))){
			// Item sub-datasets are numbered from 1, so both loops run i = 1 to countDocuments()
			// inclusive.
			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
			DataSet itm = null;			
			String blRef = "";
			String line = "";
			ArrayList<String> SplittedWaybillsInDeclaration = new ArrayList<String>();
			for(int i = 1; i<= itm_sds.countDocuments(); i++ ){
				itm = itm_sds.at(i);		
				blRef = itm.ds("LNK").de("TPT").getString("");
				line = itm.ds("LNK").de("SLN").getString(""); 
				// Transport references are upper-cased with Locale.ENGLISH and written back
				// trimmed, so that a later comparison against the field sees the normalised value.
				String upperCase = blRef.toUpperCase(Locale.ENGLISH);  
				if (!upperCase.equals(blRef) && !"".equals(blRef)) {
					itm.ds("LNK").de("TPT").tryToSetContent(upperCase.trim());
					blRef = upperCase;
				}
				// Only references that have a split line on at least one item are collected, and
				// each is kept once.
				if(!"".equals(blRef) &&	!"".equals(line)){
					if(!SplittedWaybillsInDeclaration.contains(blRef)){
						SplittedWaybillsInDeclaration.add(blRef);
					}					
				}				
			}
			// Second pass: an item that shares a collected reference but has an empty split line
			// stops the operation. For example, item 1 with reference "abc" and split line "1"
			// plus item 2 with "ABC" and no split line gives the error "Split line cannot be empty
			// in item 2".
			if(SplittedWaybillsInDeclaration.size() > 0){
				String bl = "";
				for(int j = 0; j < SplittedWaybillsInDeclaration.size(); j++){
					bl = SplittedWaybillsInDeclaration.get(j);
					for(int k = 1; k<= itm_sds.countDocuments(); k++ ){
						itm = itm_sds.at(k);
						if(bl.equals(itm.ds("LNK").de("TPT").getString("")) && 
								"".equals(itm.ds("LNK").de("SLN").getString(""))) {							
							setError(itm.ds("LNK").de("SLN"), 
									lng("Split line cannot be empty in item") + " " + k, 
									itm.ds("LNK").de("SLN"), 
									KernelEventConstants.DATA_VERIFY);							
							e.consume();	
							return;
						}

					}
				}
			}
		}


		if(op == 324){

			/* --- Post Entry with Query Request Call --- */
			/* get the list of the declaration with which the query request is not call */
			String excludedSads = GlobalConfigUtilities.getProperty("Client.asysad.DeclarationsExcludedFromQueryRequest");
			// A missing property becomes the empty string. The list then holds only "", so only a
			// declaration with empty type and procedure counts as excluded.
			if (excludedSads == null){
				excludedSads = "";                   	
			}
			// The limit of -1 keeps trailing empty entries. Entries are compared whole against the
			// type code followed directly by the procedure code, for example type "IM" and
			// procedure "4000" give "IM4000".
			List<String> _excludedSads = Arrays.asList(excludedSads.split(",", -1));

			String regime = sad.ds("IDE").ds("TYP").de("SAD").getString("") + sad.ds("IDE").ds("TYP").de("PRC").getString(""); 

			if (_excludedSads.contains(regime)){

				message = lng("Do you really want to validate the Post Entry ammendment?");	
				confirmationRequired = true;
			}else{

				/* Check that there is a query response*/
				if (!(sad.ds("PTY").ds("COL").de("DSC").getString("").equals("Response"))) {
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("This declaration cannot be modfied")+"\n\n" +
							lng("The declaration has not been queried"));
					e.consume();
					return ;

				}else{
					message = lng("Do you really want to validate this query response?");	
					confirmationRequired = true;
				}

			}
		}     	
		else if( op == 382){

			/* --- Process Query Response without new PE request --- */

			te = sad.applyMiddleEvent(5371, new DataSet());  //Obtaining event
			result = te.getResult();    			
			// If the query status cannot be read, the operation is blocked rather than assumed to
			// have no open queries.
			if(te.getException() != null || result==null ){
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration cannot be validated")+"\n\n" +
						lng("Error while identifying the query status"));
				e.consume();
				return ;
			}
			if(result != null && result.de("FOUND_QUERY_NO_RESPONSE")!=null){
				int queries_no_with_response_found = result.de("FOUND_QUERY_NO_RESPONSE").getInt(0);
				// A positive count of open queries offers to switch to the query-response screen.
				// Answering yes starts a Retrieve on the inspection document with the keys from
				// the server result, when there are any, and stops this operation. Answering no
				// falls through to the ordinary confirmation.
				if(queries_no_with_response_found > 0){                   			
					message = lng("You have not responded to 1 or more queries for this declaration ")+"\n"+lng("Would you like to respond to the queries now?");                   		

					int answer = KOptionPane.showConfirmDialog(
							DesktopMain.sharedInstance(),
							message,
							lng("Confirmation"),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null);
					if(answer == JOptionPane.YES_OPTION){
						//Open the query response screen
						DataSet doc_keys = result.ds("keys");

						if (doc_keys != null){
							sad.fire(new StartOperationEvent(sad, "un.broker.inspact.D_InspAct", "Retrieve", doc_keys));
						}
						e.consume();
						return ;       
					}    				
				}
			}    			
			message = lng("Do you really want to validate this queried declaration?");
			confirmationRequired = true;
		}  	   

		if(
				(op == 259) || 
				(op == 278) ||
				(op == 280) ||
				(op == 281)){



			// Assessment-type ops proceed only when the colour indicator is empty, "0" or "1"
			// after trimming. Any other value, such as "3", means the declaration is already
			// routed elsewhere and must be re-routed first.
			if( !"1".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()) &&
					!"0".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()) &&
					!"".equals(sad.ds("PTY").ds("COL").de("IND").getString("").trim()) ){
				message = lng("Declaration already selected,");						
				message =message + "\n" +lng("Please re-route the declaration first");									        	
				KOptionPane.showConfirmDialog(
						DesktopMain.sharedInstance(),
						message,
						lng("Error"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE);

				e.consume();
				return ;

			}else{

				System.out.println("OAS++ "+sad.ds("PTY").de("OAS").getString(""));
				System.out.println("ADM "+sad.de("ADM").getContent());
				message =  lng("Do you really want to assess this declaration")+ " " + 
				sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
				sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";

				confirmationRequired = true;
			}

		} else if ( 
				(op==276 || op==273 )) {

			/** Verify the exporter, consignee, financial and declarant codes before validation*/
			DataSet cmp = sad.ds("CMP");
			DataSet dec = sad.ds("DEC");
			// Each of the four party codes gets a KernelEvent of type 19 before its error status
			// is read. The fire calls are separate statements, so all four are verified even after
			// the first one fails.
			cmp.ds("EXP").de("COD").fire(new KernelEvent(cmp.ds("EXP").de("COD"), 19));
			boolean error = false;
			error = cmp.ds("EXP").de("COD").getErrorStatus() == DataField.ERROR;

			cmp.ds("CON").de("COD").fire(new KernelEvent(cmp.ds("CON").de("COD"), 19));
			error = error || cmp.ds("CON").de("COD").getErrorStatus() == DataField.ERROR;

			cmp.ds("FIS").de("COD").fire(new KernelEvent(cmp.ds("FIS").de("COD"), 19));
			error = error || cmp.ds("FIS").de("COD").getErrorStatus() == DataField.ERROR;

			dec.de("COD").fire(new KernelEvent(dec.de("COD"), 19));
			error = error || dec.de("COD").getErrorStatus() == DataField.ERROR;

			if(error){
				// All messages in the document's container are joined as "- text" lines, so the
				// dialog also shows messages that were already there before these checks.
				Enumeration<?> msgs = ((Document)sad).getMessageContainer().getMessages();
				String error_msg = "";
				while(msgs.hasMoreElements()){
					error_msg = error_msg +"- "+(String)((Message)msgs.nextElement()).getMessage()+"\n";
				}


				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration cannot be validated")+"\n\n" +
						lng(error_msg));
				e.consume();
				return ;
			}

			Calendar cal = Calendar.getInstance();
			// The year is taken from PTY.WDE. It is stored in DEC.REF.YER and marked as original
			// content, so it is not treated as a user change.
			cal.setTime((java.util.Date)sad.ds("PTY").de("WDE").getContent());
			int curYear = cal.get(Calendar.YEAR);
			if (op == 276 || op == 259) {
				sad.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
				sad.ds("DEC").ds("REF").de("YER").changeOriginalContent();
			}

			message = 	lng("Do you really want to validate this declaration?");
			confirmationRequired = true;
		}  else if ((
				(op == 266) || 
				(op == 267)
		)){
			message = 	lng("Do you really want to delete this declaration")+ " " + 
			sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
			sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
		} else if(
				(op == 261) ) {
			message = lng("Do you really want to cancel this declaration")+ " " + 
			sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
			sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
		}else if(
				(op == 298)) {
			// Clearing is refused while the server reports a positive count of unanswered queries
			// in FOUND_QUERY_NO_RESPONSE.
			te = sad.applyMiddleEvent(5371, new DataSet());
			result = te.getResult();
			if(te.getException() == null || result!=null ){
				if(result != null && result.de("FOUND_QUERY_NO_RESPONSE")!=null){
					int queries_no_with_response_found = result.de("FOUND_QUERY_NO_RESPONSE").getInt(0);
					if(queries_no_with_response_found > 0){
						KOptionPane.showMessageDialog(
								DesktopMain.sharedInstance(),
								lng("The declarant has not responded to one or more queries for this declaration"));
						e.consume();
						return ;    	
					}    			}    			
			}
			message = lng("Do you really want to clear this declaration")+ " " + 
			sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
			sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
			confirmationRequired = true;
		} else if((flgSelectivityAfterAssessment &&
					(op == 288 || op == 289 || op == 290 || op == 286 || op == 287)) ||
				(!flgSelectivityAfterAssessment &&
					(op == 286 || op == 287 || op == 288 || op == 289 || op == 290))) {

			// An empty indicator reads as "-1", so none of the "already in lane" tests below match
			// it.
			String currentColorInd = sad.ds("PTY").ds("COL").de("IND").getString("-1");
			if (((currentColorInd.trim().equals("0") && op == 288))) { 

				int rloNbr = sad.ds("RLO").de("NBR").getInt(0);
				// For green lane: if RLO.NBR is 1 or more the user is only told the declaration is
				// already green. Otherwise the user is offered the release-order print. Either way
				// the operation is consumed, and this path does not return, so later steps see it
				// consumed.
				if (rloNbr >= 1) {                   		

					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("This declaration is already in the Green Lane") );

					e.consume();
					return ;                    		                   		

				} else {
					int answer = KOptionPane.showConfirmDialog(
							DesktopMain.sharedInstance(),
							lng("This declaration is already in the Green Lane\nWould you like to print the release order now?"),
							lng("Declaration assessment"),
					JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION){
						DataSet doc_keys = sad.ds("keys");                     		
						String ope = "Print Release Order";
						sad.fire(new StartOperationEvent(sad, "un.broker.asysad.D_asysad",ope, doc_keys));
					}

					e.consume();
				}

			}else if(currentColorInd.trim().equals("2")  && op == 287  ){
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration is already in the Yellow Lane") );
				e.consume();
				return ;
			}else if(currentColorInd.trim().equals("3")  && op == 286  ){
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration is already in the Red Lane") );
				e.consume();
				return ;
			}else if(currentColorInd.trim().equals("1") && op == 289 ){
				// Blue lane works the other way round from green: the reprint offer appears when
				// RLO.NBR is below 1, and the plain notice appears otherwise. Both paths consume
				// the event and return.
				int rloNbr = sad.ds("RLO").de("NBR").getInt(0);
				if (rloNbr < 1) {
					int answer = KOptionPane.showConfirmDialog(
							DesktopMain.sharedInstance(),
							lng("This declaration is already in the Blue Lane\nWould you like to re-print the release order?"),
							lng("Declaration assessment"),
					JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION){
						DataSet doc_keys = sad.ds("keys");                     		
						String ope = "Print Release Order";
						sad.fire(new StartOperationEvent(sad, "un.broker.asysad.D_asysad",ope, doc_keys));
					}

					e.consume();
				} else { 	                    	
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(),
							lng("This declaration is already in the Blue Lane") );

					e.consume();
				} 		
				return ;    
			}else if( (currentColorInd.trim().equals("4")|| 
					currentColorInd.trim().equals("8") )  && op == 290  ){
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration is already in the Query Lane") );
				e.consume();
				return ;
			}else{
				// rerouteColor gives the lane name for the message. Every target except the Query
				// Lane (op 290) also goes through CheckColor after confirmation.
				String colorLane = rerouteColor(op);
				message = 	lng("Do you really want to reroute this declaration")+ " ("+ 
				sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
				sad.ds("IDE").ds("REG").de("NBR").getString("") + ") to "+colorLane+" ?";
				confirmationRequired = true;
				if (op!=290){
					confirmationColorReqired = true;
				} else {
					confirmationColorReqired = false;
				}
			}
		} else if(
				(op == 359)){

			message =lng("Do you really want to validate query response for this declaration")+
			" " + 
			sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
			sad.ds("IDE").ds("REG").de("NBR").getString("") + "?";
			confirmationRequired = true;

		} else if( op == 382  ){

			message = lng("Do you really want to validate query response for this declaration")+
			" " + 
			sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
			sad.ds("IDE").ds("REG").de("NBR").getString("") + "?";
			confirmationRequired = true;


		}else if(
				(op == 362)){
			String currentColorInd = sad.ds("PTY").ds("COL").de("IND").getString("-1");
			// The indicator must be exactly "0" or "1", untrimmed, before T1 generation is
			// offered. Any other value, including an empty one read as "-1", is refused.
			if ((currentColorInd.equals("0") || currentColorInd.equals("1") ) ){

				message = lng("Do you really want to generate T1 for this declaration")+ " " + 
				sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
				sad.ds("IDE").ds("REG").de("NBR").getString("") + " ?";
				confirmationRequired = true;

			} else {                	
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(),
						lng("This declaration has not been cleared by customs") );

				e.consume();
				return ;
			} 
		}

		if (confirmationRequired) {        	
			int answer = KOptionPane.showConfirmDialog(
					DesktopMain.sharedInstance(),
					message,
					lng("Confirmation"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null);
			// Cancel or closing the dialog consumes the event. apply does not return here, so the
			// simplified-declaration lookup below still runs.
			if (answer != JOptionPane.OK_OPTION){
				e.consume();
			}
		}    


		// A declaration is simplified only when both its trimmed type and its procedure equal the
		// configured non-commercial values. A missing property never matches.
		boolean isSimplified = sad.ds("IDE").ds("TYP").de("SAD").getString("").trim().
		equals(GlobalConfigUtilities.getProperty("Client.config.NonCommercial.typSAD"));		
		isSimplified =isSimplified && sad.ds("IDE").ds("TYP").de("PRC").getString("").trim().
		equals(GlobalConfigUtilities.getProperty("Client.config.NonCommercial.typPRC"));




		if (isSimplified){//retrive the agent who create the simplified SAD
			//to determine if him allowed the clear the SAD or not
			DataSet _sad = new DataSet();
			Set<String> list  = new HashSet<String>();

			KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
			DataSet itm = null;	
			String tpt;			
			// Builds the distinct trimmed transport references of all items. An item without one
			// adds "", and that is also kept once.
			for(int i = 0; i<itm_sds.countDocuments(); i++ ){
				itm = itm_sds.at(i+1); 
				tpt = itm.ds("LNK").de("TPT").getString("").trim(); 
				list.add(tpt);			
			}	
			String[] bills = list.toArray(new String[list.size()]); 
			_sad.add("BILLS").tryToSetContent(bills);
			_sad.seg("IDE").copyFrom(sad.ds("IDE"));


			TransactionEvent _te = sad.applyMiddleEvent(5394, _sad);
			if (_te.getException() == null && _te.getResult() != null) {
				// Adds the AGENT_CLEAR field on first use, then stores the server's boolean in it.
				// Nothing changes when the call fails.
				if(sad.de("AGENT_CLEAR") == null){
					sad.add("AGENT_CLEAR").tryToSetContent(_te.getResult().de("AGENT_CLEAR").getBoolean());
				} else {
					sad.de("AGENT_CLEAR").tryToSetContent(_te.getResult().de("AGENT_CLEAR").getBoolean());
				}
			}
		}


		// The prepaid mark is a trimmed TY2 value of "P". Prepaid declarations skip the payment
		// dialog.
		boolean isPrepaidSAD = sad.ds("IDE").ds("PST").ds("TMP").de("TY2").
			getString("").trim().equals("P");

		// Automatic Payment SAD feature    	
		if ((op == 259 ||
				op == 278 ||
				op == 280  ||
				op == 281  )&& !e.isConsumed() 
				&& isSimplified && !isPrepaidSAD) {
			amtTBP = sad.ds("FIN").ds("AMT").de("DTY").getDouble(0.0);
			// The dialog is offered only when duty is due. A duty field that is missing or zero
			// defaults to 0.0 and skips it.
			if(amtTBP>0){
				currency = GlobalConfigUtilities.getProperty("Client.AW.CurrencyCode"); 

				Date wde = (Date) sad.ds("PTY").de("WDE").getContent();
				String typ = sad.ds("IDE").ds("TYP").de("SAD").getString("").trim();
				String prc =   sad.ds("IDE").ds("TYP").de("PRC").getString("").trim();
				HTVerifier verifier = ClientHTVerifier.getHTVerifier(sad);
				boolean inputIsValid = false;

				/*Check if the regime enables the automatic payment feature*/                      
				if(verifier.contains("UN_MOD_TAB", wde,
						new String[]{"MOD_COD","CP1_COD","MOD_DSC2"}, 
						new String []{typ,prc,"YES"})){	

					/** Build the payment panel*/
					VD_asysad vd = (VD_asysad) (Object) sad.ds("IDE").ds("TYP").de("SAD").getVisualDocument();
					JLabel labelInfo = new JLabel();
					labelInfo.setOpaque(true);
					ActionListener listener =  new PayAction();
					KeyListener keypressed = new TextFieldListener();
					msg ="";
					labelInfo.setText("   " + lng("AMOUNT")+ 
							"   \n" + sad.ds("FIN").ds("AMT").de("DTY").getString("").trim()+"   ");
					labelInfo.setBackground(Color.white);
					labelInfo.setForeground(Color.black);
					int typebox = 9;

					dlg = new KEndOfTransactionDialog(DesktopMain.sharedInstance(),msg, typebox, labelInfo );
					dlg.setSize(900, 400);	                   	           	
					KOuterPage payPanel= new KOuterPage(vd);
					chkPaySAD = new javax.swing.JCheckBox(lng("Automatic Payment S.A.D?"));
					// The first, empty entry means that no payment means has been chosen. The
					// validation loop rejects it with "PLEASE SELECT MEANS OF PAYMENT!".
					payMopCombo = new  KComboBox(new String[]{"",lng("In cash"),lng("Cheque"),lng("Credit Card"),lng("Debit Card") });
					payMopCombo.setBackground(Color.white);
					payBnkCombo = new KComboBox();
					payBnkCombo.setPreferredSize(new java.awt.Dimension(150, 20));
					payBnkCombo.setBackground(Color.white);
					KLookupModel lookupModelBank = FormatDictionary.getInstance().getLookupFormat("BNK_CODNAM");
					DefaultHistorizeModel historize = sad.htI18n("UN_BNK_TAB", 0);	         	    
					int maxLen = (int) lookupModelBank.getFieldLength();	 
					// Fills the bank combo by passing it the UN_BNK_TAB historize model, the
					// BNK_CODNAM lookup format and that format's field length.
					R_GetBol.setComboBoxModel(payBnkCombo, null, historize, lookupModelBank, maxLen); 
					chkPaySAD.addActionListener(listener);
					payMopCombo.addActionListener(listener);
					payLabel = new KLabel(lng("M.O.P"));	         	          
					payText = new KTextField();
					payAmtTnd = new JFormattedTextField(numberFormat); 
					payAmtTnd.setValue(new Double(0.0));        
					payAmtTnd.setColumns(11);	    
					payAmtTnd.addPropertyChangeListener("value", this);
					payAmtTnd.setEnabled(true);
					payAmtTnd.addActionListener(listener);
					payAmtTnd.addKeyListener(keypressed);
					payAmtChg= new JFormattedTextField(numberFormat); 
					ChgLabel = new KLabel();
					TndLabel = new KLabel(lng("Tendered ")+currency);
					// Every payment input starts hidden. PayAction reveals the matching set once
					// the checkbox is ticked and a payment means is chosen.
					payText.setVisible(false);
					payMopCombo.setVisible(false);
					payBnkCombo.setVisible(false);
					TndLabel.setVisible(false);
					ChgLabel.setVisible(false);
					payAmtTnd.setVisible(false);
					payAmtChg.setVisible(false);
					payLabel.setVisible(false);

					GroupLayout payLayout = new GroupLayout(payPanel);
					payPanel.setLayout(payLayout);
					payPanel.setSize(900,360);
					// In GroupLayout, -2 stands for PREFERRED_SIZE and -1 for DEFAULT_SIZE, so
					// most fields keep a fixed width given by the middle value.
					payLayout.setHorizontalGroup(payLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(payLayout.createSequentialGroup()
										.addComponent(chkPaySAD)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(payLabel, -2, 60, -2)
										.addComponent(payMopCombo, -2, 120, -2)
										.addComponent(TndLabel,-2,120, -2)
										.addComponent(payAmtTnd,-2,120, -2)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(ChgLabel, -2, 120, -2)
										.addComponent(payText, -2, 120, -2)		
										.addComponent(payBnkCombo, -2, 80, -2)));

					payLayout.setVerticalGroup(payLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(payLayout.createSequentialGroup()
										.addContainerGap()
										.addGroup(payLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(chkPaySAD)												
												.addComponent(payLabel)
												.addComponent(TndLabel)
												.addComponent(ChgLabel)
												.addComponent(payMopCombo, -2, -1, -1)
												.addComponent(payText, -1, -1, -1)
												.addComponent(payAmtTnd, -2, -1, -1)
												.addComponent(payBnkCombo, -2, -2, -1))
										.addContainerGap(-1, 32767)));

					dlg.addSelectionComponent(payPanel);

					// The dialog is shown again while the checkbox is ticked and the input is
					// invalid. Unticking the checkbox or entering valid input ends the loop.
					// Option 8 disposes of the dialog and leaves apply without consuming the
					// event.
					do{	              
						inputIsValid = false;
						dlg.show();
						int option = dlg.getOption();
						if(chkPaySAD.isSelected()){

							try{
								// The tendered text is parsed for every payment means. PayAction
								// sets it to "0.0" for cheque and cards, while an empty or
								// malformed text reaches the catch block and shows "PLEASE VERIFY
								// INPUT!".
								Double tndAmt =  Double.parseDouble(payAmtTnd.getText());
								payMop = (String) payMopCombo.getSelectedItem();
								if(payMop.equals("")){
									dlg.setMessage(lng("PLEASE SELECT MEANS OF PAYMENT!"));
									inputIsValid = false;
								}								
								else if(payMop.equals(lng("In cash"))){
									// With 50.0 due, tendering 40 is rejected. Tendering 60 asks
									// for Enter until PayAction has filled the change field, and
									// exactly 50 is accepted at once.
									if(tndAmt< amtTBP){
										dlg.setMessage(lng("AMOUNT TENDERED IS INSUFFICIENT!"));
										inputIsValid = false;
										payAmtChg.setVisible(false);
										ChgLabel.setVisible(false);
									}else if(tndAmt.doubleValue()!=amtTBP.doubleValue() && 
											(!payAmtChg.isVisible()||"0.0".equals(payAmtChg.getText())) ) { 
										dlg.setMessage(lng("PLEASE PRESSS ENTER TO CALCULATE CHANGE"));
										inputIsValid = false;
									}else{	
										dlg.setMessage(msg);
										payAmtChg.setVisible(true);
										ChgLabel.setVisible(true);
										inputIsValid = true;

									}									
								}else if((payMop.equals(lng("Cheque"))|| payMop.equals(lng("Debit Card"))||
										payMop.equals(lng("Credit Card"))) && 
										(payText.getText().equals("")|| payBnkCombo.getSelectedItem()==null||
												payBnkCombo.getSelectedItem().equals(""))){                        	                        		
									dlg.setMessage(lng("PLEASE COMPLETE ALL FIELDS!"));

									inputIsValid = false;
								}else{
									dlg.setMessage(msg);
									inputIsValid = true;

								}
							}catch(Exception ex){	        
								dlg.setMessage(lng("PLEASE VERIFY INPUT!"));
								inputIsValid = false;	
								payAmtChg.setVisible(false);
								ChgLabel.setVisible(false);
								dlg.repaint();
							}

						}	
						if (option == 1) {	                    
							if(chkPaySAD.isSelected()&& inputIsValid){	                        	
								String typPay = (String )payMopCombo.getSelectedItem();
								String bnkPay = (String )payBnkCombo.getSelectedItem();
								String refPay = payText.getText();
								String tndAmt = payAmtTnd.getText();
								String chgAmt = payAmtChg.getText();
								// Each value is written both to the declaration and to the event's
								// "normal" result, so the document that is sent carries the
								// payment too.
								sad.ds("SSAD").de("PTF").tryToSetContent(true);
								ev.getResult().ds("normal").ds("SSAD").de("PTF").tryToSetContent(true);	
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContent(chgAmt);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").
								de("CHG").tryToSetContent(chgAmt);
								sad.ds("SSAD").ds("PAY").de("TND").tryToSetContent(tndAmt);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").
								de("TND").tryToSetContent(tndAmt);	
								sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContent(typPay);
								ev.getResult().ds("normal").ds("SSAD").ds("PAY").
								de("TYP").tryToSetContent(typPay);
								// Reference and bank are stored only when a reference was typed.
								if (!refPay.equals("")) {                        		
									sad.ds("SSAD").ds("PAY").de("REF").tryToSetContent(refPay);
									ev.getResult().ds("normal").ds("SSAD").ds("PAY").
									de("REF").tryToSetContent(refPay);	
									sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContent(bnkPay);
									ev.getResult().ds("normal").ds("SSAD").ds("PAY").
									de("BNK").tryToSetContent(bnkPay);
								}
								System.out.println("R_Final_Action Automatic Payment: "+sad.ds("SSAD").
										de("PTF").getContent()+" "+typPay+ " "+refPay);
							}else{
								// Any other outcome, such as option 1 without valid ticked input,
								// clears every payment field and the PTF flag, so earlier values
								// do not survive.
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("TND").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("REF").tryToSetContentNull();
								sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContentNull();
								sad.ds("SSAD").de("PTF").tryToSetContentNull(); 

							}
						} else if(option == 8){ //close the dialog and return without consuming the event
							dlg.dispose();
							return;
						}else{	


							sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("TND").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("CHG").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("TYP").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("REF").tryToSetContentNull();
							sad.ds("SSAD").ds("PAY").de("BNK").tryToSetContentNull();
							sad.ds("SSAD").de("PTF").tryToSetContentNull();
						}                			                    
					}while(inputIsValid == false && chkPaySAD.isSelected() );

				}
			}
		}    

		if(confirmationColorReqired){
			// Runs after the confirmation dialog, so a lane error here appears only after the user
			// has agreed to re-route.
			CheckColor(e, op, sad, flgSelectivityAfterAssessment);			
		}

		// The progress bar signals that the operation goes ahead. It appears only when no step
		// vetoed it.
		if (!e.isConsumed()) {
			ClientProgressBarFactory.displayProgressBar(
				progressPopup,
				lng("Processing..."));
		}		


	}

	/**
	 * Called only for re-routes other than the Query Lane. It consumes the event when the
	 * declaration has no colour indicator. When selectivity runs after assessment, it also
	 * consumes it when the declaration already has the target colour, or when it would move from
	 * green ("0") to blue.
	 */
	public void CheckColor(KernelEvent e,  int op, D_asysad sad, boolean flgSelectivityAfterAssessment){
		if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")){
			KOptionPane.showMessageDialog(
					DesktopMain.sharedInstance(), 
					lng("Declaration has not been selected")+" ("+
					sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
					sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
					lng("Error"),JOptionPane.ERROR_MESSAGE,
					null);
			e.consume();
		}else if (!flgSelectivityAfterAssessment){
			if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("")){
				KOptionPane.showMessageDialog(
						DesktopMain.sharedInstance(), 
						lng("Declaration has not been selected")+" ("+
						sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
						sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
						lng("Error"),JOptionPane.ERROR_MESSAGE,
						null);
				e.consume();
			}
		}else if (flgSelectivityAfterAssessment){
			if (op == 288	){
				if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")){
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(), 
							lng("Declaration is already selected green")+" ("+
							sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
							sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
							lng("Error"),JOptionPane.ERROR_MESSAGE,
							null);			                			   
					e.consume();
				}
			}else if (op == 289 ){
				if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("1")){
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(), 
							lng("Declaration is already selected blue")+" ("+
							sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
							sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
							lng("Error"),JOptionPane.ERROR_MESSAGE,
							null);			                			   
					e.consume();
				} else if (sad.ds("PTY").ds("COL").de("IND").getString("").trim().equals("0")){
					KOptionPane.showMessageDialog(
							DesktopMain.sharedInstance(), 
							lng("Declaration cannot be re-routed from green to blue")+" ("+
							sad.ds("IDE").ds("REG").de("SER").getString("") + " " +
							sad.ds("IDE").ds("REG").de("NBR").getString("") + ")",
							lng("Error"),JOptionPane.ERROR_MESSAGE,
							null);			                			   
					e.consume();
				} 
			}
		}
	}

	/**
	 * Only the reroute targets have a name. Any other op gives the empty string, and the names are
	 * not passed through lng().
	 */
	private static String rerouteColor (int op) {
		String color = "";
		if (op == 286)
			color = "Red Lane";
		else if (op == 287)
			color = "Yellow Lane";
		else if (op == 288)
			color = "Green Lane";
		else if (op == 289)
			color = "Blue Lane";
		else if (op == 290) 
			color = "Query Lane";
		return color;
	}

	private class PayAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {

			// Pressing Enter in the tendered field computes the change. With 50.0 due and 60
			// tendered, the change field gets "10.0" and the label reads "Change: " followed by
			// the currency and 10.0. Only cash payments are held back when the amount is short.
			if (event.getSource() == payAmtTnd ) {
				Double tndAmt =  Double.parseDouble(payAmtTnd.getText());
				if(tndAmt < amtTBP && payMop.equals(lng("In cash")) ){
					dlg.setMessage(lng("AMOUNT TENDERED IS INSUFFICIENT!"));									
					payAmtChg.setVisible(false);
					ChgLabel.setVisible(false);	              		
				}else{
					dlg.setMessage(msg);
					Double chgAmt = tndAmt -amtTBP;
					payAmtChg.setText(chgAmt.toString());
					ChgLabel.setText(lng("Change: ")+currency+" "+chgAmt);
					payAmtChg.setVisible(true);
					ChgLabel.setVisible(true);
				}
			}

			else{

				
				// Checkbox and combo actions both land here and redraw the inputs for the current
				// payment means: reference and bank for cheque or card, amounts for cash, nothing
				// for the empty choice.
				if(chkPaySAD.isSelected()){
					payLabel.setVisible(true);
					payMopCombo.setVisible(true);
					payMop = (String) payMopCombo.getSelectedItem();
					if(payMop.equals(lng("Cheque"))||payMop.equals(lng("Debit Card"))||
							payMop.equals(lng("Credit Card"))) {

						// Cheque and card payments reset both amounts to "0.0", so the parse in
						// apply's validation loop succeeds and the cash-change rules stay out of
						// the way.
						payAmtTnd.setText("0.0");
						payAmtChg.setText("0.0");
						payText.setVisible(true);
						payBnkCombo.setVisible(true);
						TndLabel.setVisible(false);	                              		
						payAmtTnd.setVisible(false);
						ChgLabel.setVisible(false);
						payAmtChg.setVisible(false);	                              		               		

					} else if(payMop.equals(lng("In cash"))) {
						payText.setVisible(false);                      		
						TndLabel.setVisible(true);	                              	
						payAmtTnd.setVisible(true);                               	
						payAmtChg.setVisible(true);
						payBnkCombo.setVisible(false);

					}else {
						payText.setVisible(false);
						payBnkCombo.setVisible(false);
						TndLabel.setVisible(false);                      		
						payAmtTnd.setVisible(false);
						ChgLabel.setVisible(false);
						payAmtChg.setVisible(false);
					}

	                
				} else {
					// Unticking the checkbox hides every payment input, including the means combo
					// and its label.
					payMopCombo.setVisible(false);
                    payText.setVisible(false);  
                    payBnkCombo.setVisible(false);
                    payLabel.setVisible(false);
                    TndLabel.setVisible(false);                            		
                    payAmtTnd.setVisible(false);
                    ChgLabel.setVisible(false);
                    payAmtChg.setVisible(false);
				}

                        
				dlg.repaint();
			}
		}
	}
	private class TextFieldListener implements KeyListener {
		public void keyTyped(KeyEvent e) {
			char c = e.getKeyChar();
			// Only '.' and digit characters are passed to the tendered field. Every other typed
			// character is consumed so it is not inserted, for example "a" is dropped while "12.5"
			// passes.
			if (c == '.' || (Character.isDigit(c) && c != '\b' && c != 127)) {
				return; //Digits accepted
			}

			e.consume();
		}

		public void keyPressed(KeyEvent e) {
			//do nothing
		}

		public void keyReleased(KeyEvent e){}

	}   
	/**
	 * Every user-facing text goes through this lookup, with the English text as key under
	 * "un.asybrk". Comparisons with combo labels therefore have to call it as well.
	 */
	private static String lng( String property ) {
		return IntlObj.createMessage("un.asybrk", property);
	}
	public void propertyChange(PropertyChangeEvent evt) {
		//does nothing
	}
}
