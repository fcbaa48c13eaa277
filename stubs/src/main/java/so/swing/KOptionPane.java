/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JOptionPane;

/** The host's option pane: Swing's, with the host's look. */
public class KOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;
}
