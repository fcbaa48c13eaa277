/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Data;
import so.kernel.core.Transaction;
import so.kernel.core.ht.HTModel;
import so.kernel.core.ht.ReferenceTable;

/** Choices of a reference table restricted to the rows whose key column holds one of the given values. */
public class RestrictComboBoxModelMultipleDataFactory {

    /** values: a node holding a String[] of the allowed keys (null: all). */
    public static ComboBoxModel getComponent(Data values, ComboBoxModel model, String lookupFormat, String keyColumn) {
        DefaultComboBoxModel<Object> out = new DefaultComboBoxModel<>();
        String[] allowed = (String[]) values.getContent();
        ReferenceTable t = model instanceof HTModel ? Transaction.server().table(((HTModel) model).getTable()) : null;
        int k = t == null ? -1 : t.column(keyColumn);
        for (int i = 0; i < model.getSize(); i++) {
            Object e = model.getElementAt(i);
            String key = k >= 0 && e instanceof HTModel.Entry ? ((HTModel.Entry) e).getRow()[k] : String.valueOf(e);
            if (allowed == null) out.addElement(e);
            else for (String a : allowed)
                if (a.trim().equalsIgnoreCase(key.trim())) {
                    out.addElement(e);
                    break;
                }
        }
        return out;
    }
}
