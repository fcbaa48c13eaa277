/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.elf;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The host's field: a text field, or, once a facet needs another control (a check box, a list of
 * choices, a memo), that control shown in its place; the field's placement calls then apply to it.
 */
public class ElfField extends JTextField {

    private static final long serialVersionUID = 1L;

    private JComponent peer;

    public ElfField() {
        super();
    }

    /** Shows the control in this field's place, in the same container. */
    public void setPeer(JComponent c) {
        peer = c;
        c.setBounds(getBounds());
        c.setToolTipText(getToolTipText());
        c.setName(getName());
        if (getParent() != null) getParent().add(c);
        super.setVisible(false);
    }

    public JComponent getPeer() {
        return peer;
    }

    /** Places the field (its bounds and tool tip) at once. */
    public void set(int x, int y, int w, int h, String toolTip) {
        setBounds(x, y, w, h);
        setToolTipText(toolTip);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (peer != null) peer.setBounds(x, y, w, h);
    }

    @Override
    public void setVisible(boolean visible) {
        if (peer != null) peer.setVisible(visible);
        else super.setVisible(visible);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (peer != null) peer.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        if (peer != null) peer.setToolTipText(text);
    }
}
