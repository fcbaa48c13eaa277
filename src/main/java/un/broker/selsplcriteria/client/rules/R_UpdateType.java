/*
 * Shows the condition fields that match the TMP CON TYP variable type. Entries 0 to 3 of
 * C_UNVARTAB.VAR_TYP_VALUES map to string, number, date and list, and an empty type maps to
 * UNKOWN. For the string type it repeats the check made on operator change, so the value field
 * stays empty and disabled while the operator is is empty or not empty.
 */
package un.broker.selsplcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.asyref.UNVARTAB.C_UNVARTAB;
import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;
import un.broker.selsplcriteria.client.VP_SelSplCriteria;

/***********************************************************************************************************************
 * Rule showing the condition fields matching the selected variable type.
 */

public class R_UpdateType extends Rule {

    private D_SelSplCriteria doc = null;
    private VD_SelSplCriteria vd = null;

    public R_UpdateType(D_SelSplCriteria doc, VD_SelSplCriteria vd) {
        this.doc = doc;
        this.vd = vd;
    }

    @Override
    protected void apply(KernelEvent e) {
        String varType = doc.ds("TMP").ds("CON")
                .de("TYP").getString("");

        VP_SelSplCriteria vp = (VP_SelSplCriteria) vd.getFormAtTabbedPane(lng("Simplified Criteria")).getPageAtTabbedPane(0);
        // A non-empty type that matches none of the four entries leaves the shown fields as they
        // were.
        if (varType.isEmpty()) {
            vp.setConditionFileds(C_SelSplCriteria.variableTypes.UNKOWN);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[0].equals(varType)) {
            vp.setConditionFileds(C_SelSplCriteria.variableTypes.STRING);
            // An operator index outside stringOperators, such as -1, leaves the value field's
            // content and enabled state unchanged.
            int value = doc.ds("TMP").ds("CON")
                    .ds("STR").de("OPE").getInt(-1);
            if (value > -1 && value < C_SelSplCriteria.stringOperators.length) {
                String operation = C_SelSplCriteria.stringOperators[value];
                if ("is empty".equals(operation) || "not empty".equals(operation)) {
                    doc.ds("TMP").ds("CON")
                            .ds("STR").de("VAL")
                            .tryToSetContentNull();
                    doc.ds("TMP").ds("CON")
                            .ds("STR").de("VAL").setEnabled(false);
                } else {
                    doc.ds("TMP").ds("CON")
                            .ds("STR").de("VAL").setEnabled(true);
                }
            }
        } else if (C_UNVARTAB.VAR_TYP_VALUES[1].equals(varType)) {
            vp.setConditionFileds(C_SelSplCriteria.variableTypes.NUMBER);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[2].equals(varType)) {
            vp.setConditionFileds(C_SelSplCriteria.variableTypes.DATE);
        } else if (C_UNVARTAB.VAR_TYP_VALUES[3].equals(varType)) {
            vp.setConditionFileds(C_SelSplCriteria.variableTypes.LIST);
        }

    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
