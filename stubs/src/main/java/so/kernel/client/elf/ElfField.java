/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.elf;

import so.swing.KTextField;

/** The host's text field, placed on a page at x, y with its size and a label (its human name). */
public class ElfField extends KTextField {

    private static final long serialVersionUID = 1L;

    public int x;
    public int y;
    public int width;
    public int height;

    public ElfField() {
        super();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Moves the field and gives it another label. */
    public void set(int x, int y, int width, int height, String label) {
        setBounds(x, y, width, height);
        setName(label);
        setToolTipText(label);
        putClientProperty("humanName", label);
    }
}
