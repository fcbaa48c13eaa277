/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.beans.PropertyChangeListener;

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
 * A table showing the rows of a sub data set (the content of the node it is bound to): one row
 * per sub document, one column per data name (a path in the row, such as "COD" or "QRY.INF").
 * The table follows the rows as they are added, removed or changed; editable columns are edited
 * with the column's facet component and write back into the row.
 */
public class VisualFacetJTableSDS extends VisualFacet<JTable> {

    private final JTable table;
    private final Object[] dataNames;
    private final VisualFacet<?>[] editors;
    private final AbstractTableModel model;
    private final PropertyChangeListener rowsListener;

    public VisualFacetJTableSDS(Data data, JTable table, String[] columnNames, Object[] dataNames,
            VisualFacet<?>[] facets, boolean editable, boolean sortable) {
        super(data);
        this.table = table;
        this.dataNames = dataNames;
        this.editors = facets;
        this.model = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            public int getRowCount() {
                return rows() == null ? 0 : rows().countAll();
            }

            public int getColumnCount() {
                return dataNames.length;
            }

            @Override
            public String getColumnName(int column) {
                return column < columnNames.length ? columnNames[column] : String.valueOf(dataNames[column]);
            }

            public Object getValueAt(int row, int column) {
                Data d = cell(row, column);
                return display(column, d == null ? null : d.getContent());
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return editable && cell(row, column) instanceof DataField;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                ((DataField) cell(row, column)).tryToSetContent(value);
            }
        };
        rowsListener = evt -> {
            if (SwingUtilities.isEventDispatchThread()) model.fireTableDataChanged();
            else SwingUtilities.invokeLater(model::fireTableDataChanged);
        };
        table.setAutoCreateRowSorter(sortable);
    }

    /** What a cell shows for a value: dates as text, other values as they are. */
    protected Object display(int column, Object v) {
        return v instanceof java.util.Date ? DataField.format(v) : v;
    }

    private SubDataSet rows() {
        return data.getContent() instanceof SubDataSet ? (SubDataSet) data.getContent() : null;
    }

    private Data cell(int row, int column) {
        return ((DataSet) rows().getAllAt(row)).getData(dataNames[column]);
    }

    @Override
    public JComponent getComponent() {
        return table;
    }

    @Override
    public void connect() {
        table.setModel(model);
        for (int i = 0; editors != null && i < editors.length && i < table.getColumnCount(); i++)
            if (editors[i] != null && editors[i].getComponent() instanceof JTextField)
                table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor((JTextField) editors[i].getComponent()));
        if (rows() != null) rows().addPropertyChangeListener(rowsListener);
    }

    @Override
    public void disconnect() {
        if (rows() != null) rows().removePropertyChangeListener(rowsListener);
    }
}
