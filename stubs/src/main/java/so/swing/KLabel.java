/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JLabel;

/** The host's label. */
public class KLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public KLabel() {
        super();
    }

    public KLabel(String text) {
        super(text);
    }
}
