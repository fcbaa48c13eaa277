/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import javax.swing.ComboBoxModel;

import so.kernel.core.ht.HTModel;

/** A document with reference-table access. */
public class KDocument extends Document {

    private static final long serialVersionUID = 1L;

    public KDocument() {
        super();
    }

    /** Combo choices: one column of a reference table, valid rows only. */
    public ComboBoxModel htModel(String table, int column) {
        return HTModel.of(table, column);
    }

    public HTModel ht(String table, int column) {
        return HTModel.of(table, column);
    }

    /** The reference table as the document holds it (a snapshot of the server's), or null. */
    public so.kernel.core.ht.ReferenceTable getHistorizeSnapshot(String table) {
        return Transaction.server().table(table);
    }

    /** The reference table as read through the reference service, or null. */
    public so.kernel.core.ht.ReferenceTable getArefHistorizeSO(String table) {
        return Transaction.server().table(table);
    }

    /** The reference table's rows valid today, their names in the user's language. */
    public so.kernel.core.ht.DefaultHistorizeModel htI18n(String table, int column) {
        return new so.kernel.core.ht.DefaultHistorizeModel(table, column);
    }
}
