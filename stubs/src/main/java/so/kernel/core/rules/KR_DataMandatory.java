/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/** A rule refusing an empty field; lng(name) gives its message for a field of that name. */
public class KR_DataMandatory extends Rule {

    private static final long serialVersionUID = 1L;

    public static IntlObj lng(Object fieldName) {
        return new IntlObj("so.kernel", "Mandatory field: " + fieldName);
    }

    @Override
    protected void apply(KernelEvent e) {
        DataField d = e.getDataField();
        if (d != null && d.isEmpty()) {
            Object name = d.getHumanName() != null ? d.getHumanName() : d.getName();
            setError(d, lng(name).getTranslation(), e);
        }
    }
}
