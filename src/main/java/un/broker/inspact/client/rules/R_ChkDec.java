/*
 * Verifies a declarant code field, in "New" or "Hidden New" operations only, and writes the
 * declarant's name into the NAM field of the same data set. The code is sent through middle event
 * 2575; the reply wraps a DocumentRead_Item whose type decides between copying the name and
 * reporting an incorrect code.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;

import un.broker.inspact.D_InspAct;

/**
 * Checks if the declarant specified in the SAD exists and sets its name
 */
public class R_ChkDec extends Rule {

    private D_InspAct doc;

    public R_ChkDec(D_InspAct doc) {
        this.doc = doc;
    }

    public void apply(KernelEvent e) {
        DataField d = e.getDataField();
        DataSet ds = d.getParent();
		
        if(!doc.getOperationClassName().equals("New")  && !doc.getOperationClassName().equals("Hidden New")){
            return;
        }
  
        /* 1. Check if the declarant exists */
        if (d.getContent() == null || d.getContentString().trim().equals("")) {
            // A blank code clears the name instead of looking it up, so a name does not outlive an
            // erased code.
            ds.de("NAM").tryToSetContent("");
            return;
        }
      
        DataSet source = new DataSet();
        source.add("COD");
        source.de("COD").copyFrom(d);
      
        TransactionEvent te = doc.applyMiddleEvent(2575, source);
        // An exception or a missing result is reported as a system error on the field, and NAM is
        // left untouched.
        if ((te.getException() != null) || (te.getResult() == null) || (te.getResult().getContent() == null)) {
            setError(d, "System error: Server exception in rule un.broker.inspact.client.rules.R_ChkDec", e);
            return;
        }
        DataSet dest = te.getResult();
        DocumentRead_Item item = (DocumentRead_Item) dest.getContent();
        // Item type 3 leads to the incorrect-code error; any other type supplies a data set whose
        // NAM is copied, or "" when absent.
        if (item.getType() != 3) {
            DataSet res = item.getDataSet();
            ds.de("NAM").tryToSetContent(res.de("NAM").getString(""));
        } else {
            setError(d, lng("Declarant code incorrect"));
        }
    }
    

    /**
	 * Returns the string label for the key 'property' for localization
	 * @param property key label
	 * @return the localized label
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
