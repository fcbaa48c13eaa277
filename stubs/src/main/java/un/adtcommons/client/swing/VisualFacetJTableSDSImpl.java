/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing;

import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;

/**
 * A table bound to a list of rows (the content of the data): one column per path in the rows, with
 * the column's facet as its editor. Numeric columns (those given a number format) show the numbers
 * themselves, the others their text. An edited cell is written to its field as the user's value.
 */
public class VisualFacetJTableSDSImpl extends VisualFacet {

    private final JTable table;
    private final String[] names;
    private final Object[] paths;
    private final VisualFacet[] editors;
    private final boolean editable;
    private final Map<Integer, String> numericFormats;
    private final AbstractTableModel model = new AbstractTableModel() {
        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return list() == null ? 0 : list().countAll();
        }

        public int getColumnCount() {
            return names.length;
        }

        @Override
        public String getColumnName(int column) {
            return names[column];
        }

        public Object getValueAt(int row, int column) {
            Data d = cell(row, column);
            Object v = d == null ? null : d.getContent();
            if (numericFormats != null && numericFormats.containsKey(column)) return v;
            return v == null ? "" : DataField.format(v);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return editable;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            Data d = cell(row, column);
            if (editable && d instanceof DataField && d.isEnabled()) ((DataField) d).userSetContent(value);
        }
    };
    private final PropertyChangeListener listener = evt -> {
        if (SwingUtilities.isEventDispatchThread()) model.fireTableDataChanged();
        else SwingUtilities.invokeLater(model::fireTableDataChanged);
    };

    public VisualFacetJTableSDSImpl(DataField data, JTable table, String[] names, Object[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> numericFormats, Object x, Object y, Object z) {
        super(data);
        this.table = table;
        this.names = names;
        this.paths = paths;
        this.editors = editors;
        this.editable = editable;
        this.numericFormats = numericFormats;
    }

    public VisualFacetJTableSDSImpl(Data data, JTable table, String[] names, String[] paths, VisualFacet[] editors,
            boolean editable, boolean sortable, Map<Integer, String> numericFormats) {
        this((DataField) data, table, names, paths, editors, editable, sortable, numericFormats, null, null, null);
    }

    private SubDataSet list() {
        return (SubDataSet) data.getContent();
    }

    private Data cell(int row, int column) {
        return ((DataSet) list().getAllAt(row)).getData(paths[column]);
    }

    @Override
    public JComponent getComponent() {
        return table;
    }

    @Override
    public void connect() {
        table.setModel(model);
        for (int c = 0; editors != null && c < editors.length && c < names.length; c++)
            if (editors[c] != null && editors[c].getComponent() instanceof JTextField)
                table.getColumnModel().getColumn(c).setCellEditor(new DefaultCellEditor((JTextField) editors[c].getComponent()));
        if (list() != null) list().addPropertyChangeListener(listener);
    }

    @Override
    public void disconnect() {
        if (list() != null) list().removePropertyChangeListener(listener);
    }
}
