/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

import java.util.Date;
import java.util.Iterator;

/** Looks up reference (HT) tables as of a date. */
public interface ArefHTCompatible extends so.kernel.core.HTVerifier {

    /** Values of a column in the rows valid on the date (today when null) whose key columns hold the values. */
    Iterator<String> find(String table, Date date, String column, String[] keyColumns, Object[] keyValues);

    void closeIterator(Iterator<?> it);
}
