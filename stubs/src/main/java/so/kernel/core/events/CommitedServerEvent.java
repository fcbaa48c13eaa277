/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.DataSet;
import so.kernel.core.TransactionEvent;

/** The server's answer to a final action it committed. */
public class CommitedServerEvent extends TransactionEvent {

    private static final long serialVersionUID = 1L;

    public CommitedServerEvent(int id, DataSet result) {
        super(id, result, null);
    }
}
