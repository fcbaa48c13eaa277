/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.Operation;

/**
 * Carries out the final actions of one document class (registered as final.&lt;class&gt; in
 * server/handlers.properties) before the store keeps the result.
 */
public interface FinalActionHandler {
    /**
     * Called with the data sent (keys, normal); may change it (numbers, status) or refuse by
     * throwing. Returns the kind of storage to apply: store, update, delete or none.
     */
    String prepare(Operation action, Document doc, DataSet sent) throws Exception;
}
