/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.Date;
import java.util.Iterator;

/** Looks up reference (HT) tables as of a date (today when null). */
public interface HTVerifier {

    /** Values of a column in the rows valid on the date whose key columns hold the values. */
    Iterator<String> find(String table, Date date, String column, String[] keyColumns, Object[] keyValues);

    void closeIterator(Iterator<?> it);

    default Iterator<String> find(String table, Date date, String column, String keyColumn, Object keyValue) {
        return find(table, date, column, new String[] {keyColumn}, new Object[] {keyValue});
    }

    /** Values of a column in all rows valid today. */
    default Iterator<String> find(String table, String column) {
        return find(table, null, column, new String[0], new Object[0]);
    }

    /** Whether a row valid on the date holds the values in the columns. */
    default boolean contains(String table, Date date, String[] columns, Object[] values) {
        return find(table, date, columns[0], columns, values).hasNext();
    }
}
