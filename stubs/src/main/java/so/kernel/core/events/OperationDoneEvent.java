/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.AbstractOperation;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.TransactionEvent;

/** OPERATION_DONE: the final action carried out and the server's answer. */
public class OperationDoneEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final Operation finalAction;
    private final TransactionEvent serverEvent;
    private final AbstractOperation startOperation;

    public OperationDoneEvent(Document document, AbstractOperation startOperation, Operation finalAction,
            TransactionEvent serverEvent) {
        super(document, KernelEventConstants.OPERATION_DONE.getID());
        this.startOperation = startOperation;
        this.finalAction = finalAction;
        this.serverEvent = serverEvent;
    }

    public Operation getFinalAction() {
        return finalAction;
    }

    public TransactionEvent getServerEvent() {
        return serverEvent;
    }

    public AbstractOperation getStartOperation() {
        return startOperation;
    }
}
