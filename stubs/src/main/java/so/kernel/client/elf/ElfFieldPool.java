/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.elf;

import so.swing.KTextField;

/** Hands out the text fields of a page. */
public class ElfFieldPool {

    public ElfField getElfField() {
        return new ElfField();
    }

    public ElfField getKTextField() {
        return new ElfField();
    }
}
