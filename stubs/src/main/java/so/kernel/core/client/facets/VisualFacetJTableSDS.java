/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;
import so.kernel.core.client.facets.table.ControllerEvent;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;

/**
 * A table of the rows of a sub data set, held as the content of the facet's node: each column shows
 * the node at its data name (a dotted path) in the row.
 */
public class VisualFacetJTableSDS extends VisualFacetJTable {

    public VisualFacetJTableSDS(Data data, JTable table, String[] columnNames, Object[] dataNames,
            VisualFacet[] editors, boolean editable, boolean sortable) {
        super(data, table, new Rows(columnNames, dataNames, editors, editable, sortable), true);
    }

    static class Rows implements TableFacetController {
        private final List<ColumnInfo> columns = new ArrayList<>();
        private final List<ControllerListener> listeners = new ArrayList<>();
        private final PropertyChangeListener changed = e -> updated();
        private SubDataSet rows;

        Rows(String[] names, Object[] dataNames, VisualFacet[] editors, boolean editable, boolean sortable) {
            for (int i = 0; i < dataNames.length; i++)
                columns.add(new ColumnInfo(names[i], dataNames[i], editors == null ? null : editors[i], editable, sortable));
        }

        private void updated() {
            for (ControllerListener l : new ArrayList<>(listeners)) l.updateModel(new ControllerEvent(this));
        }

        public int getDefaultColumnSize() {
            return columns.size();
        }

        public int getColumnSize() {
            return columns.size();
        }

        public String getColumnAt(int index) {
            return columns.get(index).getColumnName();
        }

        public ColumnInfo getColumn(int index) {
            return columns.get(index);
        }

        public boolean isSortable(int column) {
            return columns.get(column).isSortable();
        }

        public boolean isEditable(int column) {
            return columns.get(column).isEditable();
        }

        public VisualFacet getVisualFacet(int column) {
            return columns.get(column).getVisualFacet();
        }

        public Object getValue(int row) {
            return rows.getDataPos(row);
        }

        public Object getValue(int column, int row) {
            Data d = ((DataSet) rows.getDataPos(row)).getData(columns.get(column).getDataName());
            return d == null ? null : d.getContent();
        }

        public boolean setValue(int column, int row, Object value) {
            Data d = ((DataSet) rows.getDataPos(row)).getData(columns.get(column).getDataName());
            return d != null && d.tryToSetContent(value);
        }

        public int getRowSize() {
            return rows == null ? 0 : rows.sizePos();
        }

        public boolean addRow(Object[] values) {
            return false;
        }

        public boolean insertRow(Object[] values, int pos) {
            return false;
        }

        public boolean removeRow(int row) {
            return false;
        }

        public void setData(Object data) {
            if (rows != null) rows.removePropertyChangeListener(changed);
            rows = data instanceof SubDataSet ? (SubDataSet) data : null;
            if (rows != null) rows.addPropertyChangeListener(changed);
            updated();
        }

        public boolean supportData(Object data) {
            return data instanceof SubDataSet;
        }

        public void setParent(AbstractTableModel model) {
        }

        public void addControllerListener(ControllerListener listener) {
            listeners.add(listener);
        }

        public void removeControllerListener(ControllerListener listener) {
            listeners.remove(listener);
        }
    }
}
