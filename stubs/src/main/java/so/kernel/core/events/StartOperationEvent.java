/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;

/**
 * Asks the host to open a document in an operation: by its class name or by a binder name such as
 * "un.asybrk B_asysad", with the keys of the stored instance when there is one.
 */
public class StartOperationEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;
    public static final int ID = 1001;

    private final String documentName;
    private final String operation;
    private final DataSet keys;

    public StartOperationEvent(Object source, String documentName, String operation) {
        this(source, documentName, operation, null);
    }

    public StartOperationEvent(Object source, String documentName, String operation, DataSet keys) {
        super(source, ID);
        this.documentName = documentName;
        this.operation = operation;
        this.keys = keys;
    }

    public StartOperationEvent(String binderName, Object source, String operation) {
        this(source, binderName, operation, null);
    }

    public StartOperationEvent(String binderName, Object source, String operation, DataSet keys) {
        this(source, binderName, operation, keys);
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getOperationName() {
        return operation;
    }

    public DataSet getKeys() {
        return keys;
    }

    /** The document or binder name, as the host's menu knows it. */
    public String getShortcut() {
        return documentName;
    }

    public String getOperation() {
        return operation;
    }
}
