package un.broker.selsplcriteria.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.D_SelSplCriteria;

/**
 * This class Delete a variable from the sub dataset VAR
extends Rule.<br>
R_DelVar consists on :
	this class provides a method apply() that takes the KernelEvent to apply this rule  
 *
 */
public class R_DelVar extends Rule {

	private D_SelSplCriteria doc;

	public R_DelVar(D_SelSplCriteria doc) {
		this.doc = doc;
	}

	public void apply(KernelEvent e) {		
		// The source is a String[] holding description, operator label and value in that order;
		// null entries count as "".
		String[] lineToDelete = (String[])e.getSource();
		String Description = lineToDelete[0] == null ? "" : lineToDelete[0];
		String Operator = lineToDelete[1] == null ? "" : lineToDelete[1];
		String Value  = lineToDelete [2] == null ? "" : lineToDelete[2];
		
		int rnk = -1;
		KNumberedSubDataSet var_sds = (KNumberedSubDataSet)doc.ds("VAR");
		int varCount = var_sds.countDocuments();
		for (int i = 1; i <= varCount && rnk == -1; i++) 
		{
			DataSet varDS = var_sds.at(i).ds("normal");			
			String varDescription = varDS.de("DSC").getString("");
			// The operator is matched against LBL, the translated label written by R_AddVar, not
			// against OPE.
			String varOperator = varDS.de("LBL").getString("");
			String varValue = varDS.de("VAL").getString("");

			if (varDescription.equals(Description) && varOperator.equals(Operator) && varValue.equals(Value)) {
				rnk = var_sds.at(i).ds("keys").de("RNK").getInt(-1);
			}			
		}
		// Only the first matching row is deleted, by its RNK key, and event 1078 is fired only
		// when a row was actually removed.
		if (rnk > -1) {
			var_sds.deleteDocument(rnk);
			doc.fire(new KernelEvent(doc, 1078));
		}		
	}

}
