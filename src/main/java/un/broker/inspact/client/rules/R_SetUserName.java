package un.broker.inspact.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;
import un.broker.sharedUtils.Utils;

/**
 * This sub-rule sets the current user name and date on the query response
 * (declarant) or on the query (officer).
 */

public class R_SetUserName extends Rule implements C_InspAct{

	private D_InspAct doc;

	public R_SetUserName(VD_InspAct vd, D_InspAct doc) {
		this.doc = doc;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void apply(KernelEvent e) {

		//Ensures that this sub-rule works only for the below specified and not all operations
		if(doc.getOperationClassName().equals("New") || doc.getOperationClassName().equals("Retrieve")
				|| doc.getOperationClassName().equals("Selectivity Retrieve") || doc.getOperationClassName().equals("System Retrieve")){
			
		}else {

			return;
		}

		// The date comes from this middle event. If it fails or returns no result, neither the
		// name nor the date is set.
		TransactionEvent te = doc.applyMiddleEvent(8678, doc);		

		if (te.getException() == null && te.getResult() != null) {

			DataSet result = te.getResult();
			
			boolean isDecl = Utils.isDeclarant(doc);
			
			// A declarant signs the response (RSE.REP/DAT). Anyone else signs the query
			// (QRY.OFF/DAT).
			if (isDecl) {
				
			doc.ds("QTMP").ds("RSE").de("REP").tryToSetContent(DesktopMain.getUserName());
			doc.ds("QTMP").ds("RSE").de("DAT").tryToSetContent(result.de("DAT").getContent());
	
				}else {

					doc.ds("QTMP").ds("QRY").de("OFF").tryToSetContent(DesktopMain.getUserName());
					doc.ds("QTMP").ds("QRY").de("DAT").tryToSetContent(result.de("DAT").getContent());
				}
			

		}
	}
}
