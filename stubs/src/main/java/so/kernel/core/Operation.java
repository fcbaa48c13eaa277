/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** An operation that the host carries out, such as a final action. */
public class Operation extends AbstractOperation {

    private static final long serialVersionUID = 1L;

    private final String kind;

    public Operation(String name, int id, String humanName) {
        this(name, id, humanName, null);
    }

    /** kind: what the server does for it (store, update, delete, or a word of the document's own). */
    public Operation(String name, int id, String humanName, String kind) {
        super(name, id, humanName);
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }
}
