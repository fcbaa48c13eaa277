/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import java.awt.Frame;

import javax.swing.JDialog;

/** The host's dialog: Swing's, with the host's look. */
public class KDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public KDialog(Frame owner) {
        super(owner);
    }
}
