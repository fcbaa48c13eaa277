/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client.swing.model;

import javax.swing.DefaultComboBoxModel;

import so.kernel.client.KLookupModel;
import so.kernel.core.ht.DefaultHistorizeModel;

/**
 * The rows of a reference table seen through a lookup: one row per choice, the lookup's columns as
 * columns; a choice stands for the value of the lookup's key column.
 */
public class HistorizeComboBoxTableViewModel extends DefaultComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;

    private final DefaultHistorizeModel rows;
    private final KLookupModel lookup;

    public HistorizeComboBoxTableViewModel(DefaultHistorizeModel rows, KLookupModel lookup) {
        this.rows = rows;
        this.lookup = lookup;
        int key = 0;
        for (int c = 0; c < lookup.size(); c++) if (lookup.isKey(c)) key = c;
        for (int r = 0; r < getRowCount(); r++) addElement(getValueAt(r, key));
    }

    public int getRowCount() {
        return rows.getSize();
    }

    public int getColumnCount() {
        return lookup.size();
    }

    /** The value of the lookup's column in the row; "" when the table has no such column. */
    public Object getValueAt(int row, int column) {
        String[] values = rows.getElementAt(row).getRow();
        int c = rows.columnIndex(lookup.getColName(column));
        return c >= 0 && c < values.length ? values[c] : "";
    }
}
