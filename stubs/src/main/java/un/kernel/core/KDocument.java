/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

/** The document class the project's documents extend. */
public class KDocument extends so.kernel.core.KDocument {

    private static final long serialVersionUID = 1L;

    public KDocument() {
        super();
    }
}
