/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JTextField;

/** The host's plain text field. */
public class KTextField extends JTextField {

    private static final long serialVersionUID = 1L;

    public KTextField() {
        super();
    }

    public KTextField(int columns) {
        super(columns);
    }
}
