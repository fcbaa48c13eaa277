/*
 * After an operation finishes, copies the EXP, IMP, DOC, CRI and ADM fields and the DAT END value
 * from the server's RES result into the document. This happens only when the final action is 258.
 * DAT END is also disabled so it cannot be edited.
 */
package un.broker.selsplcriteria.client.rules;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.OperationDoneEvent;

import un.broker.selsplcriteria.D_SelSplCriteria;

/***********************************************************************************************************************
 * Rule VR_Done.
 *
 */

public class VR_Done extends Rule {

    D_SelSplCriteria doc;

    public VR_Done(D_SelSplCriteria doc) {
	this.doc = doc;
    }

    public void apply(KernelEvent e) {

	// Any event other than an OperationDoneEvent makes this cast throw ClassCastException.
	OperationDoneEvent event = (OperationDoneEvent) (Object) e;
	// copy the server result back into the document after the action 258
	if (event.getFinalAction().getID() == 258) {
	    DataSet set = event.getServerEvent().getDataSet();
	    DataSet result = set.ds("RES");
	    // Each value is taken from the normal data set of RES and set through tryToSetContent, so
	    // the document field's own checks still apply.
	    doc.de("EXP").tryToSetContent(result.ds("normal").de("EXP").getContent());
	    doc.de("IMP").tryToSetContent(result.ds("normal").de("IMP").getContent());
	    doc.de("DOC").tryToSetContent(result.ds("normal").de("DOC").getContent());
	    doc.de("CRI").tryToSetContent(result.ds("normal").de("CRI").getContent());
	    doc.de("ADM").tryToSetContent(result.ds("normal").de("ADM").getContent());
	    // END is disabled and then filled with the server's value, leaving the user unable to
	    // change it.
	    doc.ds("DAT").de("END").setEnabled(false);
	    doc.ds("DAT").de("END").tryToSetContent(result.ds("normal").ds("DAT").de("END").getContent());
	}
    }
}
