/*
 * Reads the lane color index from LAN CLR and looks up the matching syntax in
 * C_SelSplCriteria.laneColorsSyntax. It copies that syntax into LAN STX and then fires kernel
 * event 1078 on the document.
 */
package un.broker.selsplcriteria.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;

/***********************************************************************************************************************
 * Rule setting the lane syntax from the selected lane color.
 */

public class R_UpdateColor extends Rule {

    private D_SelSplCriteria doc = null;

    public R_UpdateColor(D_SelSplCriteria doc) {
        this.doc = doc;
    }

    @Override
    public void apply(KernelEvent e) {
        int colorVal = doc.ds("LAN").de("CLR").getInt(-1);

        // An index outside the table, including -1, leaves STX unchanged and fires no event.
        if (colorVal > -1 && colorVal < C_SelSplCriteria.laneColorsSyntax.length) {
            String syntax = C_SelSplCriteria.laneColorsSyntax[colorVal];
            doc.ds("LAN").de("STX").setString(syntax);
            doc.fire(new KernelEvent(doc, 1078));
        }
    }
}
