/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** The server's answer to a middle event or a final action: a result or an exception. */
public class TransactionEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final DataSet result;
    private final Exception exception;

    public TransactionEvent(int id, DataSet result, Exception exception) {
        super(result, id);
        this.result = result;
        this.exception = exception;
    }

    public DataSet getResult() {
        return result;
    }

    @Override
    public DataSet getDataSet() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
