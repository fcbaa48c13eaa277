/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.elf;

import javax.swing.JComponent;

import so.swing.KTextField;

/**
 * The host's field, placed on a page at x, y with its size and a label (its human name): a text
 * field, or, once a facet needs another control (a check box, a list of choices, a memo), that
 * control shown in its place; the field's placement calls then apply to it.
 */
public class ElfField extends KTextField {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int width;
    public int height;

    private JComponent peer;

    public ElfField() {
        super();
    }

    /** Shows the control in this field's place, in the same container. */
    public void setPeer(JComponent c) {
        if (peer != null && peer.getParent() != null) peer.getParent().remove(peer);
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

    /** Moves the field and gives it another label. */
    public void set(int x, int y, int width, int height, String label) {
        setBounds(x, y, width, height);
        setName(label);
        setToolTipText(label);
        putClientProperty("humanName", label);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        if (peer != null) peer.setBounds(x, y, width, height);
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
