/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.util.Map;

import javax.swing.JTable;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;

/**
 * The table facet of a sub data set as the adtcommons layer builds it: columns given a number
 * format show the numbers themselves, the others their text.
 */
public class VisualFacetJTableSDSImpl extends VisualFacetJTableSDS {

    public VisualFacetJTableSDSImpl(DataField data, JTable table, String[] names, Object[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> numericFormats, Object x, Object y, Object z) {
        super(data, table, names, paths, editors, editable, sortable);
        setNumericFormats(numericFormats);
    }

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] names, String[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> numericFormats) {
        this((DataField) data, table, names, paths, editors, editable, sortable, numericFormats, null, null, null);
    }
}
