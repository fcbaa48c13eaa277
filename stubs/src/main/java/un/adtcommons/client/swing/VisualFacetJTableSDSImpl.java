/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTable;

import so.kernel.client.FormatDictionary;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import un.broker.client.swing.DataSetTableFacetController;

/**
 * A table of the rows of a sub data set (the data's content), columns by dotted field name; a
 * column may have a named format (host/formats.properties): a date or a number pattern.
 */
public class VisualFacetJTableSDSImpl<T> extends VisualFacetJTable {

    private final Map<Integer, String> formats;

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
            boolean editable, boolean sortable, Map<Integer, String> columnFormats) {
        super(data, table, new DataSetTableFacetController(columnNames, dataNames, facets, editable, sortable), false);
        formats = columnFormats;
    }

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] columnNames, Object[] dataNames, VisualFacet[] facets,
            boolean editable, boolean sortable, Object renderers, Map<Integer, String> columnFormats, Object editors) {
        this(data, table, columnNames, dataNames, facets, editable, sortable, columnFormats);
    }

    @Override
    protected Object display(int column, Object v) {
        String name = formats == null ? null : formats.get(column);
        String pattern = name == null ? null : FormatDictionary.getInstance().getFormat(name);
        if (v instanceof Date && name != null) return FormatDictionary.getInstance().getDateFormat(name).getDateFormat().format(v);
        if (v instanceof Number && pattern != null && pattern.matches("[#,0.]+")) return new DecimalFormat(pattern).format(v);
        return super.display(column, v);
    }
}
