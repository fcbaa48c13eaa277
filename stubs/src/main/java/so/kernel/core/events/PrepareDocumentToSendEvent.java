/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.KernelEvent;
import so.kernel.core.Operation;

/**
 * FINAL_ACTION_REQUESTED: the final action about to be sent, the data set that will go to the
 * server (keys and normal), and the stored document the user picked for it, if any.
 */
public class PrepareDocumentToSendEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final Operation operation;
    private final DataSet result;
    private final DataSet finderSelected;

    public PrepareDocumentToSendEvent(Object document, Operation operation, DataSet result, DataSet finderSelected) {
        super(document, KernelEventConstants.FINAL_ACTION_REQUESTED.getID());
        this.operation = operation;
        this.result = result;
        this.finderSelected = finderSelected;
    }

    public Operation getOperation() {
        return operation;
    }

    public DataSet getResult() {
        return result;
    }

    public DataSet getFinderSelectedDocument() {
        return finderSelected;
    }
}
