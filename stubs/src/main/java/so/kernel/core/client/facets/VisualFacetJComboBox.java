/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JComboBox;

import so.kernel.core.DataField;
import so.swing.KComboBox;

/**
 * A combo box bound to a field: the choices are values shown with their labels; choosing one
 * writes its value, and the field's value selects its choice. Without values, the field holds the
 * index of the choice (none: null).
 */
public class VisualFacetJComboBox<T> extends AbstractVisualFacet<T> {

    private final JComboBox<?> combo;
    private final Object[] values;
    private boolean showing;

    /** Choices given by their labels; the field holds the index of the one chosen. */
    public VisualFacetJComboBox(DataField data, JComboBox<String> box) {
        this(data, box, null);
    }

    /** Choices that are their own labels; an editable combo also takes a typed value. */
    public VisualFacetJComboBox(DataField data, KComboBox combo, boolean editable, String[] values) {
        this(data, combo, values, values);
        combo.setEditable(editable);
    }

    public VisualFacetJComboBox(DataField data, KComboBox combo, Object[] values, String[] labels) {
        this(data, labels(combo, labels), values);
    }

    private VisualFacetJComboBox(DataField data, JComboBox<?> combo, Object[] values) {
        super(data, combo);
        this.combo = combo;
        this.values = values;
        combo.addActionListener(e -> commit());
    }

    private static KComboBox labels(KComboBox combo, String[] labels) {
        combo.removeAllItems();
        for (String l : labels) combo.addItem(l);
        return combo;
    }

    private void commit() {
        if (showing || data == null) return;
        DataField f = (DataField) data;
        int i = combo.getSelectedIndex();
        if (values == null) {
            if (!f.userSetContent(i < 0 ? null : i)) show();
            return;
        }
        Object v = i >= 0 && i < values.length ? values[i] : combo.getSelectedItem();
        if (v == null ? f.getContent() == null : v.equals(f.getString(""))) return;
        if (!f.userSetContent(v)) show();
    }

    @Override
    protected void show() {
        showing = true;
        try {
            DataField f = (DataField) data;
            if (values == null) {
                int i = f.getInt(-1);
                combo.setSelectedIndex(i >= 0 && i < combo.getItemCount() ? i : -1);
                return;
            }
            String v = f.getString("");
            int at = -1;
            for (int i = 0; i < values.length; i++) if (String.valueOf(values[i]).equals(v)) at = i;
            if (at >= 0) combo.setSelectedIndex(at);
            else if (combo.isEditable() || offers(v)) combo.setSelectedItem(v);
            else combo.setSelectedIndex(-1);
        } finally {
            showing = false;
        }
    }

    /** Whether the combo offers the value, as when its choices were given anew by the page. */
    private boolean offers(Object v) {
        for (int i = 0; i < combo.getItemCount(); i++) if (v.equals(combo.getItemAt(i))) return true;
        return false;
    }
}
