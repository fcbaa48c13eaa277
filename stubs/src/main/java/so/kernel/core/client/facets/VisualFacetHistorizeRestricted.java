/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.ListModel;

import so.kernel.core.DataField;

/** A field with a list of choices that takes no other value: anything else typed is undone. */
public class VisualFacetHistorizeRestricted extends VisualFacetHistorize {

    public VisualFacetHistorizeRestricted(DataField data, JTextField field, ListModel<?> choices, String format) {
        super(data, field, choices, format);
    }

    @Override
    public void commit() {
        String text = ((JTextField) getComponent()).getText().trim();
        if (!text.isEmpty() && !isChoice(text)) {
            Toolkit.getDefaultToolkit().beep();
            show();
            return;
        }
        super.commit();
    }

    private boolean isChoice(String text) {
        for (int i = 0; i < getChoices().getSize(); i++)
            if (text.equalsIgnoreCase(String.valueOf(getChoices().getElementAt(i)).trim())) return true;
        return false;
    }
}
