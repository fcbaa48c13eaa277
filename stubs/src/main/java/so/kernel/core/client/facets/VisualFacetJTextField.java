/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import so.kernel.core.DataField;
import so.kernel.core.SubDataSet;

/**
 * A text field (or text area) bound to a data field: the field's value shows at once; what the
 * user types is written on Enter (text field) or when the component loses the focus, through the
 * field's data events.
 */
public class VisualFacetJTextField extends AbstractVisualFacet {

    private final JTextComponent field;
    private boolean showing;

    public VisualFacetJTextField(DataField data, JTextComponent field, String format) {
        super(data, field);
        this.field = field;
        TextFormat f = TextFormat.of(format);
        if (f != null) f.install(field);
        if (field instanceof JTextField) ((JTextField) field).addActionListener(e -> commit());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
        field.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (e.getKeyCode() == java.awt.event.KeyEvent.VK_F4) zoom();
            }
        });
        field.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if (e.getClickCount() == 2) zoom();
            }
        });
    }

    public DataField getDataField() {
        return (DataField) data;
    }

    /** Writes the typed text to the field, if it changed. */
    public void commit() {
        if (showing || data == null || !connected) return;
        String text = field.getText();
        String current = getDataField().getString("");
        if (text.equals(current)) return;
        if (!getDataField().userSetContent(text)) show();
    }

    @Override
    protected void show() {
        showing = true;
        try {
            Object filter = ((AbstractDocument) field.getDocument()).getDocumentFilter();
            ((AbstractDocument) field.getDocument()).setDocumentFilter(null);
            field.setText(getDataField().getString(""));
            ((AbstractDocument) field.getDocument()).setDocumentFilter((javax.swing.text.DocumentFilter) filter);
            field.setCaretPosition(0);
        } finally {
            showing = false;
        }
    }

    private boolean connected;

    /** A cell editor of a table facet: its node is the table's data. */
    public VisualFacetJTextField(so.kernel.core.Data data, JTextField field) {
        this(data instanceof DataField ? (DataField) data : null, field, null);
    }

    @Override
    public void connect() {
        connected = data != null;
        super.connect();
    }

    /** Stops following the field: what is typed afterwards is no longer written. */
    @Override
    public void disconnect() {
        connected = false;
        super.disconnect();
    }

    /** The event a field's zoom (F4 or a double click) fires on it, for its lookups. */
    public static final int ZOOM = 130;

    /** Writes what is typed, then fires the zoom event on the field. */
    public void zoom() {
        if (!connected || !field.isEnabled()) return;
        commit();
        getDataField().fire(new so.kernel.core.KernelEvent(getDataField(), ZOOM));
    }
}
