/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets.table;

import java.util.EventObject;

/** Tells a table that its controller's rows changed. */
public class ControllerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ControllerEvent(Object source) {
        super(source);
    }
}
