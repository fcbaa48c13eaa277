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
        if (operation == null && operationId != 0) {
            so.kernel.client.Catalogue.Entry e = so.kernel.client.Catalogue.get().find(documentName);
            if (e != null) for (so.kernel.client.Catalogue.Op op : e.operations.values())
                if (op.getID() == operationId) return op.getName();
        }
        return operation;
    }

    public DataSet getKeys() {
        return keys;
    }

    private int operationId;

    /** Asks for an operation of the document by its id in the host's catalogue. */
    public StartOperationEvent(Object source, String documentName, int operationId, DataSet keys) {
        this(source, documentName, (String) null, keys);
        this.operationId = operationId;
    }

    /** The host's shortcut to the document, which holds the user's rights on it. */
    public so.kernel.core.ClientBinderInfo getShortcut() {
        return so.kernel.core.ClientBinderInfo.of(documentName);
    }

    public String getOperation() {
        return getOperationName();
    }
}
