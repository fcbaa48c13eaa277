/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets.table;

import javax.swing.table.AbstractTableModel;

import so.kernel.core.VisualFacet;

/** What a table facet asks of the object that maps its data to rows and columns. */
public interface TableFacetController {
    int getDefaultColumnSize();

    int getColumnSize();

    String getColumnAt(int index);

    ColumnInfo getColumn(int index);

    boolean isSortable(int column);

    boolean isEditable(int column);

    VisualFacet getVisualFacet(int column);

    Object getValue(int row);

    Object getValue(int column, int row);

    boolean setValue(int column, int row, Object value);

    int getRowSize();

    boolean addRow(Object[] values);

    boolean insertRow(Object[] values, int pos);

    boolean removeRow(int row);

    void setData(Object data);

    boolean supportData(Object data);

    void setParent(AbstractTableModel model);

    void addControllerListener(ControllerListener listener);

    void removeControllerListener(ControllerListener listener);
}
