/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.elf;

import javax.swing.JTextField;

/** The host's text field. */
public class ElfField extends JTextField {

    private static final long serialVersionUID = 1L;

    public ElfField() {
        super();
    }
}
