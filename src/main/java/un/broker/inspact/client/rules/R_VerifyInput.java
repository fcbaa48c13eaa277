/*
 * Clears the DOCUMENT_VERIFY messages on FTMP.COD as soon as JFRD or QINF holds at least one row.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * This sub-rule clears the verify messages on the examination code once fraud
 * or query information has been entered.
 *
 */
public class R_VerifyInput extends Rule implements C_InspAct {

	private D_InspAct doc;

	public R_VerifyInput(D_InspAct doc) {

		this.doc = doc;
	}

	@Override
	public void apply(KernelEvent e) {

		KNumberedSubDataSet frd_sds = (KNumberedSubDataSet) doc.ds("JFRD");
		KNumberedSubDataSet qry_sds = (KNumberedSubDataSet) doc.ds("QINF");

		// Rows are counted with countDocuments, so a single row in either set clears the messages.
		// Clearing happens on each call while rows remain.
		if (frd_sds.countDocuments() > 0 || qry_sds.countDocuments() > 0) {
			
			doc.ds("FTMP").de("COD").clearMessages(KernelEventConstants.DOCUMENT_VERIFY);
			return;

		} else {
			
			// When both sets are empty, the messages stay in place. CFM and SAD_RTE_OPE are read
			// only in this case.
			if (doc.de("CFM").getBoolean(false)) {

				String sadOperation = doc.de("SAD_RTE_OPE").getString("");
				
				if (sadOperation.equals("Re-route to query") || sadOperation.equals("Validate query response")) {
					
					if("".equals(sadOperation)) {
						
						return;
					}
					
				} else {
					
					return;
				}

				
			} else {
				
				return;
			}
		}
	}
	
	private static String lng(String property) {
		
		return IntlObj.createMessage("un.asybrk", property);
	}
}
