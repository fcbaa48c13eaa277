/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import so.kernel.core.DataSet;
import so.kernel.core.Document;

/** Answers the middle events it is registered for in server/handlers.properties. */
public interface MiddleEventHandler {
    /** The result data set of a middle event; an exception becomes the answer's exception. */
    DataSet handle(int event, Document doc, DataSet request) throws Exception;
}
