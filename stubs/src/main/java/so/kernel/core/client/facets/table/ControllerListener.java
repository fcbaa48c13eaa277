/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets.table;

import java.util.EventListener;

/** Listens to a table facet controller. */
public interface ControllerListener extends EventListener {
    void updateModel(ControllerEvent event);
}
