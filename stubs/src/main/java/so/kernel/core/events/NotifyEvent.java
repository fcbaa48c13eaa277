/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.events;

import so.kernel.core.KernelEvent;

/** A notification the server sends to a client window while it works (id and data). */
public class NotifyEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    public NotifyEvent(Object data, int id) {
        super(data, id);
    }
}
