/*
 * Rejects a fraud code entered twice in the inspection act. It runs only when the field is enabled
 * and still belongs to a D_InspAct document. The field's trimmed value is compared with the COD
 * element of the six sub-records FRD/FR1 to FRD/FR6. If a second match is found, it shows an error
 * dialog and clears the field.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;

public class R_FraudCodes extends Rule {
    public static final R_FraudCodes sharedInstance() {
        return new R_FraudCodes();
    }
    
    public void apply(KernelEvent e) {
        DataField d = e.getDataField();
        
        // Do not apply the rule if this field is disabled
        if (!d.isEnabled())
            return;
        
        D_InspAct doc = (D_InspAct)d.getDocument();
        
        // The field is no longer attached to a document
        if (doc == null)
            return;
        
        // Counts the FR1 to FR6 codes equal to this field's value. One match is tolerated, and the
        // second one triggers the error. For example, with "A1" in FR2 and FR5, the counter
        // reaches 2 at FR5 and the field is blanked.
        int counter = 0;
        // A blank value is never checked, so empty fraud slots can never count as duplicates of
        // each other.
        if (!d.getString("").trim().equals("")) {
            for (int i = 1; i <= 6; i ++)
                if (doc.ds("FRD").ds("FR"+i).de("COD").getString("").trim().equals(d.getString("").trim()))
                    if (++counter > 1) {
                        KOptionPane.showMessageDialog(
                                DesktopMain.sharedInstance(),
                                lng("ERROR: Fraud code has been duplicated and will now be erased"));
                        d.setString("");
                        // Returns right after clearing, so the loop stops at the second match and
                        // the dialog appears once.
                        return;
                    }
        }
    }
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
