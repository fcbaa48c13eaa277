/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JButton;

/** The host's small button, as used in file lists. */
public class SButton extends JButton {

    private static final long serialVersionUID = 1L;

    public SButton(String text) {
        super(text);
    }
}
