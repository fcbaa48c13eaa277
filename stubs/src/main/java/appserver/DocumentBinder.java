/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.util.List;

import so.kernel.core.DataSet;

/**
 * Builds a document the server does not keep in its store from its own data (registered as
 * binder.&lt;class&gt; in server/handlers.properties).
 */
public interface DocumentBinder {
    /** The document of these keys as RES{keys, normal}, or null. */
    DataSet load(String documentClass, DataSet keys);

    /** The keys of the documents there are. */
    List<DataSet> find(String documentClass);
}
