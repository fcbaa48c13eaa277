/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.KernelEvent;

/** Asks the host to close the document. */
public class DoCloseEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;
    public static final int ID = 1002;

    public DoCloseEvent(Object document) {
        super(document, ID);
    }
}
