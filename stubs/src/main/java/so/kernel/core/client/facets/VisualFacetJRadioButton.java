/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JRadioButton;

import so.kernel.core.DataField;

/** A radio button bound to a boolean field: selected when the field is true. */
public class VisualFacetJRadioButton extends AbstractVisualFacet<JRadioButton> {

    private final JRadioButton button;

    public VisualFacetJRadioButton(DataField data, JRadioButton button) {
        super(data, button);
        this.button = button;
        button.addActionListener(e -> {
            if (this.data != null && button.isSelected() != ((DataField) this.data).getBoolean(false))
                ((DataField) this.data).userSetContent(button.isSelected());
        });
    }

    @Override
    protected void show() {
        button.setSelected(((DataField) data).getBoolean(false));
    }
}
