/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.util.Map;

import javax.swing.JTable;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;

/** The table facet of a sub data set as the adtcommons layer builds it (renderers by column: none here). */
public class VisualFacetJTableSDSImpl extends VisualFacetJTableSDS {

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, String[] dataNames,
            VisualFacet[] editors, boolean editable, boolean sortable, Map renderers) {
        super(data, table, columnNames, dataNames, editors, editable, sortable);
    }
}
