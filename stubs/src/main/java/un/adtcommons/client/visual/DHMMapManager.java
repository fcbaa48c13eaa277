/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.visual;

import so.kernel.core.Document;
import so.kernel.core.Transaction;
import un.kernel.core.HistorizedModelDelegator;

/** Combo models of reference tables, one column each. */
public class DHMMapManager {

    public static HistorizedModelDelegator getModel(Document doc, String table, int column) {
        return new HistorizedModelDelegator(doc, table, column);
    }

    /** The model of the table's first column, or null when the server has no such table. */
    public static HistorizedModelDelegator getModel(Document doc, String table) {
        return Transaction.server().table(table) == null ? null : getModel(doc, table, 0);
    }

    /** The table in the user's language: the same choices, whose rows hold every language's names. */
    public static HistorizedModelDelegator htI18n(Document doc, String table, int column) {
        return getModel(doc, table, column);
    }
}
