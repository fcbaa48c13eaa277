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

        private int keys = 1;
        private int descColumn = 3;

        public String getLabel() {
            String code = String.join(" ", java.util.Arrays.copyOf(row, Math.min(keys, row.length)));
            String desc = row.length > descColumn ? row[descColumn] : "";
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
        columnNames = t == null ? null : t.getColumns();
        if (t != null)
            for (String[] r : t.validRows()) if (column < r.length) addElement(entry(r[column], r));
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

    private String[] columnNames;

    /** The choices of another model that the filter keeps, taking the same column. */
    protected HTModel(HTModel base, java.util.function.Predicate<String[]> keep) {
        this.table = base.table;
        this.column = base.column;
        this.columnNames = base.columnNames;
        for (int i = 0; i < base.getSize(); i++) if (keep.test(base.getElementAt(i).getRow())) addElement(base.getElementAt(i));
    }

    private Entry entry(String value, String[] row) {
        Entry e = new Entry(value, row);
        int from = columnIndex("VALID_FROM");
        int to = columnIndex("VALID_TO");
        if (from > 0) e.keys = from;
        if (to >= 0 && to + 1 < row.length) e.descColumn = to + 1;
        return e;
    }

    /** The table's column names, or null when the server has no such table. */
    public String[] getColumnNames() {
        return columnNames == null ? null : columnNames.clone();
    }

    public int columnIndex(String name) {
        return columnNames == null ? -1 : java.util.Arrays.asList(columnNames).indexOf(name);
    }

    /**
     * The column that restricts this lookup by another field's value: the first key column (the
     * columns before VALID_FROM) other than the one the choices take.
     */
    public int restrictingColumn() {
        int keys = columnIndex("VALID_FROM");
        for (int i = 0; i < keys; i++) if (i != column) return i;
        return -1;
    }

    /** The choices whose rows the filter keeps. */
    public HTModel filter(java.util.function.Predicate<String[]> keep) {
        return new HTModel(this, keep);
    }
}
