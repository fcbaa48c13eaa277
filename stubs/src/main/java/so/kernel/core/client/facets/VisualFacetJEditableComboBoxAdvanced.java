/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JTextField;

import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;
import so.swing.KComboBox;

/**
 * An editable combo box bound to a node: a choice or a typed text (cut to the maximum length)
 * becomes the node's value; a choice of a reference table gives its value.
 */
public class VisualFacetJEditableComboBoxAdvanced<T> extends AbstractVisualFacet<T> {

    private final KComboBox combo;
    private int maxLen;
    private boolean showing;

    public VisualFacetJEditableComboBoxAdvanced(Data data, KComboBox combo) {
        super(data, combo);
        this.combo = combo;
        combo.setEditable(true);
        combo.addActionListener(e -> commit());
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    private void commit() {
        if (showing || data == null) return;
        Object v = combo.getSelectedItem();
        if (v instanceof HTModel.Entry) v = ((HTModel.Entry) v).getValue();
        String s = v == null ? null : v.toString().trim();
        if (s != null && maxLen > 0 && s.length() > maxLen) s = s.substring(0, maxLen);
        data.tryToSetContent(s == null || s.isEmpty() ? null : s);
    }

    @Override
    protected void show() {
        showing = true;
        try {
            combo.setSelectedItem(data.getContent());
            ((JTextField) combo.getEditor().getEditorComponent()).setText(data.getContent() == null ? "" : data.getContent().toString());
        } finally {
            showing = false;
        }
    }
}
