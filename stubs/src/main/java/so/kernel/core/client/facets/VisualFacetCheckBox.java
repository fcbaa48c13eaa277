/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import so.kernel.core.DataField;

/** A text field used as a check box: it shows X when the field is true; a click or Space toggles it. */
public class VisualFacetCheckBox extends AbstractVisualFacet<JTextField> {

    private final JTextField field;

    public VisualFacetCheckBox(DataField data, JTextField field) {
        super(data, field);
        this.field = field;
        field.setEditable(false);
        field.setHorizontalAlignment(SwingConstants.CENTER);
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                toggle();
            }
        });
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) toggle();
            }
        });
    }

    public void toggle() {
        if (data != null && field.isEnabled()) ((DataField) data).userSetContent(!((DataField) data).getBoolean(false));
    }

    @Override
    protected void show() {
        field.setText(((DataField) data).getBoolean(false) ? "X" : "");
    }
}
