package un.broker.client.swing;

import so.kernel.core.VisualFacet;

/**
 * Table controller whose rows are the documents of a sub data set: the positional entries that
 * DataSetTableFacetController reads are the sub data set's documents, so each column reads its
 * field from one document.
 */
public class SubDataSetTableFacetController extends DataSetTableFacetController
{
    public SubDataSetTableFacetController(String[] columnNames, String[] dataNames,
            VisualFacet[] facets, boolean editable, boolean isSortable)
    {
        super(columnNames, dataNames, facets, editable, isSortable);
    }
}
