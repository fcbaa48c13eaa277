/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JComboBox;

import so.kernel.core.DataField;

/** A list of choices bound to a field holding the index of the choice (none: null). */
public class VisualFacetJComboBox extends AbstractVisualFacet {

    private final JComboBox<String> box;
    private boolean showing;

    public VisualFacetJComboBox(DataField data, JComboBox<String> box) {
        super(data, box);
        this.box = box;
        box.addActionListener(e -> {
            if (showing) return;
            Integer index = box.getSelectedIndex() < 0 ? null : box.getSelectedIndex();
            if (!data.userSetContent(index)) show();
        });
    }

    @Override
    protected void show() {
        showing = true;
        try {
            int i = ((DataField) data).getInt(-1);
            box.setSelectedIndex(i >= 0 && i < box.getItemCount() ? i : -1);
        } finally {
            showing = false;
        }
    }
}
