/*
 * Empties and disables the string value field when the chosen string operator is is empty or not
 * empty, and enables it for any other operator. Those two operators compare against an empty
 * string when the rule is generated, so a value would be ignored.
 */
package un.broker.selsplcriteria.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;

/***********************************************************************************************************************
 * Rule enabling the string value field according to the selected string operator.
 */

public class R_UpdateOperator extends Rule {

    private D_SelSplCriteria doc = null;

    public R_UpdateOperator(D_SelSplCriteria doc) {
        this.doc = doc;
    }

    @Override
    protected void apply(KernelEvent e) {
        int value = doc.ds("TMP").ds("CON").ds("STR")
                .de("OPE").getInt(-1);
        // OPE holds an index into C_SelSplCriteria.stringOperators. An index outside the array,
        // such as -1, leaves the field untouched.
        if (value > -1 && value < C_SelSplCriteria.stringOperators.length) {
            String operator = C_SelSplCriteria.stringOperators[value];
            if ("is empty".equals(operator) || "not empty".equals(operator)) {
                doc.ds("TMP").ds("CON").ds("STR")
                        .de("VAL").tryToSetContentNull();
                doc.ds("TMP").ds("CON").ds("STR")
                        .de("VAL").setEnabled(false);
            } else {
                doc.ds("TMP").ds("CON").ds("STR")
                        .de("VAL").setEnabled(true);
            }
        }
    }

    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
