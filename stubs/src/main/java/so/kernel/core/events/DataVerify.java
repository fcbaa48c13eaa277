/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/** DATA_VERIFY of a field, fired once a user's value is in place. */
public class DataVerify extends KernelEvent {

    private static final long serialVersionUID = 1L;

    public DataVerify(DataField field) {
        super(field, KernelEventConstants.DATA_VERIFY.getID());
    }
}
