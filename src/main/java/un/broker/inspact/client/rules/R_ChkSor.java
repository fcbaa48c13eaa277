/*
 * For an act not marked conform (CFM false), fetches risk data through middle event 2579, keyed by
 * office, declarant code, year and reference number, and stores the results under TMP.SOR.
 * R_EndOfTransaction later reads TMP.SOR.AUT and IID to decide whether to fire event 2580.
 */
package un.broker.inspact.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.TransactionEvent;

import un.broker.inspact.D_InspAct;
import un.broker.inspact.sor.SadBean;

/**
 * Manages SOR implementation for inspection act
 */

public class R_ChkSor implements RuleInterface  {
	
	private D_InspAct doc;
	
	public R_ChkSor(D_InspAct doc) {
		this.doc = doc;
	}
	
	public void execute(KernelEvent event) {
		// The event's data set replaces the document given to the constructor.
		doc = (D_InspAct)event.getDataSet();
		
		boolean isConform = doc.de("CFM").getBoolean(false);
		
		if(isConform){
			return;
		}
		
		// Source for the SOR check
		DataSet source = new DataSet();
		source.add("CUO").copyFrom(doc.ds("IDE").ds("CUO").de("COD"));
		source.add("DEC").copyFrom(doc.ds("SAD").ds("DEC").de("COD"));
		source.add("YEA").copyFrom(doc.ds("SAD").ds("DEC").ds("REF").de("YEA"));
		source.add("NBR").copyFrom(doc.ds("SAD").ds("DEC").ds("REF").de("NBR"));
		/* Retrieve SAD bean from the insection interface and set the SAD data */
		TransactionEvent te = doc.applyMiddleEvent(2579, source);

		// When the call fails, TMP.SOR keeps whatever it held before.
		if (te == null || te.getException() != null || te.getResult() == null) {
			return;
		}
		DataSet result = te.getResult();
		boolean isOfficer = result.de("AUTHORIZED").getBoolean(false);
		int offenceId = result.de("OFFENCE_ID").getInt(-1);
		// The SAD bean is stored only for an authorized user with offence id 0; IID and AUT are
		// always written, with -1 for a missing id.
		if (isOfficer && offenceId == 0) {
			SadBean sadBean = (SadBean)result.de("SAD_DATA").getContent();
			doc.ds("TMP").ds("SOR").de("SAD").tryToSetContent(sadBean);
		}
		
		doc.ds("TMP").ds("SOR").de("IID").tryToSetContent(offenceId);
		doc.ds("TMP").ds("SOR").de("AUT").tryToSetContent(isOfficer);
	}
}
