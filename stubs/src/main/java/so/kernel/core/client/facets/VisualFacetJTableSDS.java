/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.JTable;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;
import un.broker.client.swing.DataSetTableFacetController;

/**
 * A table whose rows are the rows of a sub data set (the data's content) and whose columns are
 * fields of the rows by dotted name. The cells hold the fields' values as they are (dates, flags).
 */
public class VisualFacetJTableSDS extends VisualFacetJTable {

    public VisualFacetJTableSDS(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
            boolean editable, boolean sortable) {
        super(data, table, new DataSetTableFacetController(columnNames, dataNames, facets, editable, sortable), false);
    }

    @Override
    protected Object display(int column, Object v) {
        return v;
    }
}
