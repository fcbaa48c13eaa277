/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;

/**
 * Combo choices of a reference table restricted to several codes: the data holds the codes (a
 * String[]), and only the rows whose code (first column) is one of them are offered.
 */
public class RestrictComboBoxModelMultipleDataFactory {

    public static ComboBoxModel getComponent(Data data, ComboBoxModel model, String lookupFormat, String column) {
        java.util.List<String> codes = new java.util.ArrayList<>();
        if (data.getContent() instanceof String[])
            for (String c : (String[]) data.getContent()) codes.add(c.trim());
        DefaultComboBoxModel<Object> restricted = new DefaultComboBoxModel<>();
        for (int i = 0; i < model.getSize(); i++) {
            Object e = model.getElementAt(i);
            if (e instanceof HTModel.Entry && codes.contains(((HTModel.Entry) e).getRow()[0])) restricted.addElement(e);
        }
        return restricted;
    }
}
