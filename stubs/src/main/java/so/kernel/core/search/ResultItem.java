/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.search;

import java.io.Serializable;

import so.kernel.core.DataSet;
import so.kernel.core.Operation;

/**
 * A document found by a search on the server: its data (keys and normal) and the operations the
 * user may start on it.
 */
public class ResultItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DataSet document;
    private final java.util.Set<String> operations;

    public ResultItem(DataSet document, java.util.Set<String> operations) {
        this.document = document;
        this.operations = operations;
    }

    /** The found document: keys and normal. */
    public DataSet getDocument() {
        return document;
    }

    public DataSet getKeys() {
        return document.ds("keys");
    }

    public boolean hasAccess(Operation op) {
        return op != null && operations.contains(op.getName());
    }
}
