/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

import so.kernel.core.DataField;

/** A text area bound to a field: what the user types is written when it loses the focus. */
public class VisualFacetJTextArea extends AbstractVisualFacet {

    private final JTextArea area;

    public VisualFacetJTextArea(DataField data, JTextArea area) {
        super(data, area);
        this.area = area;
        area.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
    }

    public void commit() {
        if (!area.getText().equals(((DataField) data).getString("")) && !((DataField) data).userSetContent(area.getText()))
            show();
    }

    @Override
    protected void show() {
        area.setText(((DataField) data).getString(""));
    }
}
