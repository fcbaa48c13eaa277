/*
 * During System Retrieve, sets an error on the FTMP.COD message list when JFRD, JINF and QINF all
 * have no rows. Any other operation returns at once without checks.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;

/**
 * This sub-rule checks on System Retrieve that examination or query
 * information has been entered on the broker inspection.
 *
 */
public class R_VerifyDocument extends Rule implements C_InspAct {

	@SuppressWarnings("unused")
	private VD_InspAct vd;
	private D_InspAct doc;

	int selectedRow = 0;
	SubDataSet sdsFrd = null;
	SubDataSet sdsInf = null;
	SubDataSet sdsQry = null;


	public R_VerifyDocument(VD_InspAct vd, D_InspAct doc) {
		this.vd = vd;
		this.doc = doc;
	}

	@Override
	protected void apply(KernelEvent e) {

		if (doc.getOperationClassName().equals("System Retrieve")) {
			
			// These fields are refilled on every System Retrieve call rather than in the
			// constructor.
			sdsFrd = (SubDataSet) doc.ds("JFRD");
			sdsInf = (SubDataSet) doc.ds("JINF");
			sdsQry = (SubDataSet) doc.ds("QINF");

			MessageDestination md = getList(doc.ds("FTMP").de("COD"));
			
			// The error is raised only when all three sets are empty, so one row in any of them is
			// enough to pass. countAll is used here rather than countDocuments.
			if (sdsFrd.countAll() <= 0 && sdsInf.countAll() <= 0 && sdsQry.countAll() <= 0) {

				setError(md, lng("Your Examinaton or Query information must be " + "entered\n" + "Examination Code, conform option or query information must be completed."), md, e);
			}

		} else {

			return;
		}

		
	}
	
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
	
}
