/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import so.kernel.client.FormatDictionary;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;

/**
 * The table facet of a sub data set as the adtcommons layer builds it: a column may have a named
 * format (host/formats.properties). Its numbers stay numbers (drawn with a number pattern), its
 * dates show with a date format; the columns without one show their text.
 */
public class VisualFacetJTableSDSImpl<T> extends VisualFacetJTableSDS {

    private final Map<Integer, String> formats;

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] names, Object[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> formats) {
        super(data, table, names, paths, editors, editable, sortable);
        this.formats = formats;
    }

    public VisualFacetJTableSDSImpl(DataField data, JTable table, String[] names, Object[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> formats, Object x, Object y, Object z) {
        this(data, table, names, paths, editors, editable, sortable, formats);
    }

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] names, Object[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Object renderers, Map<Integer, String> formats, Object cellEditors) {
        this(data, table, names, paths, editors, editable, sortable, formats);
    }

    @Override
    protected Object display(int column, Object v) {
        String name = formats == null ? null : formats.get(column);
        if (name == null) return formats == null || v == null ? super.display(column, v) : DataField.format(v);
        return v instanceof Date ? FormatDictionary.getInstance().getDateFormat(name).getDateFormat().format(v) : v;
    }

    @Override
    public void connect() {
        super.connect();
        JTable table = (JTable) getComponent();
        for (int c = 0; formats != null && c < table.getColumnCount(); c++) {
            String pattern = formats.containsKey(c) ? FormatDictionary.getInstance().getFormat(formats.get(c)) : null;
            if (pattern == null || !pattern.matches("[#,0.]+")) continue;
            DefaultTableCellRenderer r = new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                protected void setValue(Object value) {
                    super.setValue(value instanceof Number ? new DecimalFormat(pattern).format(value) : value);
                }
            };
            r.setHorizontalAlignment(SwingConstants.RIGHT);
            table.getColumnModel().getColumn(c).setCellRenderer(r);
        }
    }
}
