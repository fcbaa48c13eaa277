/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import so.kernel.core.VisualFacet;
import un.broker.client.swing.DataSetTableFacetController;

/** Table controller whose rows are the rows of a sub data set, each column a field by dotted name. */
public class SubDataSetTableFacetController extends DataSetTableFacetController {

    public SubDataSetTableFacetController(String[] columnNames, Object[] dataNames, VisualFacet[] facets, boolean editable,
            boolean sortable) {
        super(columnNames, dataNames, facets, editable, sortable);
    }
}
