/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import so.kernel.core.DataField;
import so.swing.KComboBox;

/**
 * A combo box bound to a field: the choices are values shown with their labels; choosing one
 * writes its value, and the field's value selects its choice.
 */
public class VisualFacetJComboBox<T> extends AbstractVisualFacet<T> {

    private final KComboBox combo;
    private final Object[] values;
    private boolean showing;

    /** Choices that are their own labels; an editable combo also takes a typed value. */
    public VisualFacetJComboBox(DataField data, KComboBox combo, boolean editable, String[] values) {
        this(data, combo, values, values);
        combo.setEditable(editable);
    }

    public VisualFacetJComboBox(DataField data, KComboBox combo, Object[] values, String[] labels) {
        super(data, combo);
        this.combo = combo;
        this.values = values;
        combo.removeAllItems();
        for (String l : labels) combo.addItem(l);
        combo.addActionListener(e -> commit());
    }

    private void commit() {
        if (showing || data == null) return;
        int i = combo.getSelectedIndex();
        Object v = i >= 0 ? values[i] : combo.getSelectedItem();
        if (v == null ? data.getContent() == null : v.equals(((DataField) data).getString(""))) return;
        if (!((DataField) data).userSetContent(v)) show();
    }

    @Override
    protected void show() {
        showing = true;
        try {
            String v = ((DataField) data).getString("");
            int at = -1;
            for (int i = 0; i < values.length; i++) if (String.valueOf(values[i]).equals(v)) at = i;
            if (at >= 0) combo.setSelectedIndex(at);
            else if (combo.isEditable()) combo.setSelectedItem(v);
            else combo.setSelectedIndex(-1);
        } finally {
            showing = false;
        }
    }
}
