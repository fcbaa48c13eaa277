/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import javax.swing.JPasswordField;

/** The host's password field. */
public class KPasswordField extends JPasswordField {

    private static final long serialVersionUID = 1L;
}
