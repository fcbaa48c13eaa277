/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.ht;

import javax.swing.DefaultComboBoxModel;

import so.kernel.core.Transaction;

/**
 * Combo choices from one column of a reference table, valid rows only. Each choice shows the row's
 * code and description and stands for the value of the column.
 */
public class HTModel extends DefaultComboBoxModel<HTModel.Entry> {

    private static final long serialVersionUID = 1L;

    /** A choice: the column's value, shown with the row's code and description. */
    public static class Entry {
        private final String value;
        private final String[] row;

        public Entry(String value, String[] row) {
            this.value = value;
            this.row = row;
        }

        public String getValue() {
            return value;
        }

        public String[] getRow() {
            return row;
        }

        public String getLabel() {
            String code = row.length > 0 ? row[0] : "";
            String desc = row.length > 3 ? row[3] : "";
            return desc.isEmpty() || desc.equals(code) ? code : code + " - " + desc;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final String table;
    private final int column;

    public HTModel(String table, int column) {
        this.table = table;
        this.column = column;
        ReferenceTable t = Transaction.server().table(table);
        if (t != null)
            for (String[] r : t.validRows()) if (column < r.length) addElement(new Entry(r[column], r));
    }

    public static HTModel of(String table, int column) {
        return new HTModel(table, column);
    }

    public String getTable() {
        return table;
    }

    public int getColumn() {
        return column;
    }
}
