/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;

/**
 * A table bound to a node through a controller: the node's content is the controller's data, and
 * the table shows the controller's rows and columns.
 */
public class VisualFacetJTable extends VisualFacet {

    private final JTable table;
    private final TableFacetController controller;
    private final AbstractTableModel model;
    private final ControllerListener controllerListener;
    private final PropertyChangeListener dataListener;

    public VisualFacetJTable(Data data, JTable table, TableFacetController controller, boolean readOnlyStructure) {
        super(data);
        this.table = table;
        this.controller = controller;
        this.model = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            public int getRowCount() {
                return controller.getRowSize();
            }

            public int getColumnCount() {
                return controller.getColumnSize();
            }

            @Override
            public String getColumnName(int column) {
                String n = controller.getColumnAt(column);
                return n == null ? "" : n;
            }

            public Object getValueAt(int row, int column) {
                return display(column, controller.getValue(column, row));
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return controller.isEditable(column);
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                controller.setValue(column, row, value);
            }
        };
        controller.setParent(model);
        controllerListener = e -> {
            if (SwingUtilities.isEventDispatchThread()) model.fireTableDataChanged();
            else SwingUtilities.invokeLater(model::fireTableDataChanged);
        };
        dataListener = evt -> {
            if ("Content".equals(evt.getPropertyName())) controller.setData(data.getContent());
        };
    }

    public JTable getTable() {
        return table;
    }

    public TableFacetController getController() {
        return controller;
    }

    @Override
    public JComponent getComponent() {
        return table;
    }

    @Override
    public void connect() {
        controller.addControllerListener(controllerListener);
        table.setModel(model);
        if (data != null) {
            data.addPropertyChangeListener(dataListener);
            controller.setData(data.getContent());
        }
    }

    @Override
    public void disconnect() {
        controller.removeControllerListener(controllerListener);
        if (data != null) data.removePropertyChangeListener(dataListener);
    }

    /** What a cell shows for a value: its text. */
    protected Object display(int column, Object v) {
        return v == null ? null : v instanceof String ? v : so.kernel.core.DataField.format(v);
    }
}
