/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JCheckBox;

import so.kernel.core.DataField;

/** A check box bound to a boolean field: ticking it writes true or false as a user does. */
public class VisualFacetJCheckBox extends AbstractVisualFacet {

    private final JCheckBox box;

    public VisualFacetJCheckBox(DataField data, JCheckBox box) {
        super(data, box);
        this.box = box;
        box.addActionListener(e -> {
            if (!((DataField) this.data).userSetContent(box.isSelected())) show();
        });
    }

    @Override
    protected void show() {
        box.setSelected(((DataField) data).getBoolean(false));
    }
}
