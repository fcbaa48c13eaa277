/*
 * Enables or disables operation event 2526 on the given inspection-act document. The event is
 * enabled only when four values are all non-blank after trimming: the customs office code, the
 * declarant code, and the declaration reference year and number.
 */
package un.broker.inspact.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.inspact.D_InspAct;

public class R_ManageViewSadEvent extends Rule{

    private transient D_InspAct doc;

    public R_ManageViewSadEvent(D_InspAct doc){
        this.doc=doc;
    }

    public void apply( KernelEvent e )
    {
        System.out.println("R_ManageViewSadEvent apply");
        // Checks the values in order; the first blank one disables the event. For example, a blank
        // reference year disables it even when all the other values are set.
        if (doc.ds("IDE").ds("CUO").de("COD").getString("").trim().equals(""))
            doc.setEnabledOperationEvent(2526,false);
        else if (doc.ds("SAD").ds("DEC").de("COD").getString("").trim().equals(""))
            doc.setEnabledOperationEvent(2526,false);
        else if (doc.ds("SAD").ds("DEC").ds("REF").de("YEA").getString("").trim().equals(""))
            doc.setEnabledOperationEvent(2526,false);
        else if (doc.ds("SAD").ds("DEC").ds("REF").de("NBR").getString("").trim().equals(""))
            doc.setEnabledOperationEvent(2526,false);
        else
            doc.setEnabledOperationEvent(2526,true);
    }
}
