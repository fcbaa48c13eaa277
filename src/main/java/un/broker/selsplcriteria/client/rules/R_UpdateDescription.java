/*
 * Keeps the condition entered for each variable description, so moving to another description and
 * back brings it back. apply reacts only to a DataChangingEvent: it saves the operator and value
 * shown for the old description into oldValues, clears the value field, then loads what was saved
 * for the new description. The variable type read from the Simplified Criteria page chooses the
 * fields used when saving. That type is stored with each entry, so a restore writes into the
 * fields of the type the values came from.
 */
package un.broker.selsplcriteria.client.rules;

import java.util.HashMap;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.DataChangingEvent;

import un.broker.selsplcriteria.C_SelSplCriteria;
import un.broker.selsplcriteria.D_SelSplCriteria;
import un.broker.selsplcriteria.client.VD_SelSplCriteria;
import un.broker.selsplcriteria.client.VP_SelSplCriteria;

/***********************************************************************************************************************
 * Rule keeping the condition values per variable description.
 */

public class R_UpdateDescription extends Rule {

    /**
     * Maps a description to an array of variable type, operator content and value content, in that
     * order. Entries live only as long as this rule instance.
     */
    HashMap<String, Object[]> oldValues = null;
    private D_SelSplCriteria doc = null;
    private VD_SelSplCriteria vd = null;

    public R_UpdateDescription(D_SelSplCriteria doc, VD_SelSplCriteria vd) {
        this.doc = doc;
        this.vd = vd;
        oldValues = new HashMap<>();
    }

    @Override
    protected void apply(KernelEvent e) {
        if ((Object) e instanceof DataChangingEvent) {
            DataChangingEvent event = (DataChangingEvent) (Object) e;
            String oldDescription = event.getOldContentString();
            String newDescription = event.getNewContentString();
            // Save the old value
            if (oldDescription != null && !oldDescription.isEmpty()) {
                saveValue(oldDescription);
            }
            // Clean the screen
            cleanValue();
            // Restore the new one
            if (newDescription != null && !newDescription.isEmpty()) {
                restoreValue(newDescription);
            }
        }
    }

    private void saveValue(String description) {
        VP_SelSplCriteria vp = (VP_SelSplCriteria) vd.getFormAtTabbedPane(lng("Simplified Criteria")).getPageAtTabbedPane(0);
        C_SelSplCriteria.variableTypes varType = vp.getVariableType();
        // Keep the value
        Object value = null;
        // A type with no value or operator field yields null here, and that part is saved as null.
        DataField valField = D_SelSplCriteria.getValueField(doc, varType);
        if (valField != null) {
            value = valField.getContent();
        }
        // Keep the operation
        Object operation = null;
        DataField opeField = D_SelSplCriteria.getOperatorField(doc, varType);
        if (opeField != null) {
            operation = opeField.getContent();
        }
        // Both null -> no criteria => no persisting => delete if already exists
        if (value == null && operation == null) {
            deleteValue(description);
        } else {
            oldValues.put(description, new Object[]{varType, operation, value});
        }

    }

    private void deleteValue(String description) {
        oldValues.remove(description);
    }

    private void restoreValue(String description) {
        // A description never saved, or deleted because both parts were null, restores nothing and
        // leaves the cleared screen as is.
        Object[] oldValue = oldValues.get(description);
        if (oldValue != null) {
            C_SelSplCriteria.variableTypes varType = (C_SelSplCriteria.variableTypes) oldValue[0];
            Object operation = oldValue[1];
            Object value = oldValue[2];

            DataField valField = D_SelSplCriteria.getValueField(doc, varType);
            if (valField != null) {
                valField.tryToSetContent(value);
            }
            DataField opeField = D_SelSplCriteria.getOperatorField(doc, varType);
            if (opeField != null) {
                opeField.tryToSetContent(operation);
            }
        }
    }

    /**
     * Only the value field of the currently shown type is cleared. The operator keeps its content
     * unless restoreValue replaces it.
     */
    private void cleanValue() {
        DataField field = getValueField();
        if (field != null) {
            field.tryToSetContentNull();
        }
    }

    /**
     * Uses the type currently on the page, which can differ from the type stored in an entry.
     */
    private DataField getValueField() {
        VP_SelSplCriteria vp = (VP_SelSplCriteria) vd.getFormAtTabbedPane(lng("Simplified Criteria")).getPageAtTabbedPane(0);
        C_SelSplCriteria.variableTypes varType = vp.getVariableType();
        return D_SelSplCriteria.getValueField(doc, varType);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
