/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.search.ResultItem;
import un.broker.client.swing.AbstractTableFacetController;

/**
 * Table controller whose rows are search results: the data's content is a ResultItem[], and each
 * column a field of a result's document (normal first, then keys) by dotted name.
 */
public class ArrayResultItemTableFacetController extends AbstractTableFacetController {

    public ArrayResultItemTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets,
            boolean editable, boolean sortable) {
        super(columnNames, dataNames, facets, editable, sortable);
    }

    private Object[] items() {
        Object c = getCurrentData() == null ? null : getCurrentData().getContent();
        return c instanceof Object[] ? (Object[]) c : new Object[0];
    }

    @Override
    public Object getValue(int row) {
        return items()[row];
    }

    @Override
    public DataSet getDocument(int row) {
        Object item = getValue(row);
        return item instanceof ResultItem ? ((ResultItem) item).getDocument() : null;
    }

    @Override
    public int getRowSize() {
        return items().length;
    }

    public boolean supportData(Object data) {
        return true;
    }
}
