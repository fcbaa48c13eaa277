/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;

/** Choices of a reference table restricted to the codes a data holds (a String[]; null: all). */
public class RestrictComboBoxModelMultipleDataFactory {

    public static ComboBoxModel<Object> getComponent(Data data, ComboBoxModel<?> model, String lookupFormat, String name) {
        List<String> codes = data.getContent() instanceof String[] ? Arrays.asList((String[]) data.getContent()) : null;
        DefaultComboBoxModel<Object> out = new DefaultComboBoxModel<>();
        for (int i = 0; i < model.getSize(); i++) {
            Object e = model.getElementAt(i);
            String code = e instanceof HTModel.Entry ? ((HTModel.Entry) e).getRow()[0] : String.valueOf(e);
            if (codes == null || codes.contains(code)) out.addElement(e);
        }
        return out;
    }
}
