/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing;

import so.kernel.client.elf.ElfField;

/** The host's plain text field. */
public class KTextField extends ElfField {

    private static final long serialVersionUID = 1L;

    public KTextField() {
        super();
    }

    public KTextField(int columns) {
        super();
        setColumns(columns);
    }
}
