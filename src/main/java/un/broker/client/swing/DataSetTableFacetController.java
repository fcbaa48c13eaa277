package un.broker.client.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.table.ColumnInfo;
import so.kernel.core.client.facets.table.ControllerEvent;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;

/**
 * Rows are the positional entries of the current DataSet, and each column reads a named field from
 * the entry of its row. Rows can't be added, inserted or removed here.
 */
public class DataSetTableFacetController implements TableFacetController
{

    // List of column in this table
    private Vector columns = new Vector(0);

    /**
     * Defaults to the number of columns when built from ColumnInfo alone.
     */
    private int defaultSize = 0;

    // current editing dataset
    protected DataSet currentDataSet;

    // List of the controller listeners
    private EventListenerList listenerList = new EventListenerList();

    // Event used to deal with listeners.
    private ControllerEvent event = new ControllerEvent(this);

    // listener used to listen modification of the a data
    private PropertyChangeListener dataListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent event)
        {
            // Only changes to the content or to a sub data set refresh the listeners; other
            // property changes are ignored.
            if ("Content".equals(event.getPropertyName())
                    || "ModifySubDataSet".equals(event.getPropertyName()))
                fireUpdateModel();
        }
    };

    // parent model
    protected AbstractTableModel parentModel = null;

    // Constructor without facets; columns are neither editable nor sortable.
    public DataSetTableFacetController(String[] columnNames, Object[] dataNames)
    {
        // No facets, and every column is read-only and not sortable.
        this(columnNames, dataNames, (VisualFacet[]) null, false, false);
    }

    // Default constructor which allow to specify facet for each column.
    public DataSetTableFacetController(String[] columnNames, Object[] dataNames,
            VisualFacet[] facets)
    {
        // Every column is editable, none is sortable.
        this(columnNames, dataNames, facets, true, false);
    }

    // Default constructor which allow to specify facet and if it's editable
    // for each column.
    public DataSetTableFacetController(String[] columnNames, Object[] dataNames,
            VisualFacet[] facets, boolean[] editables)
    {
        this(columnNames, dataNames, facets, editables, false);
    }

    public DataSetTableFacetController(String[] columnNames, Object[] dataNames,
            VisualFacet[] facets, boolean[] editables, boolean isSortable)
    {
        this(createColumnInfo(columnNames, dataNames, facets, editables, isSortable));
    }

    // Default constructor which allow to specify facet and if it's editable
    // for each column.
    public DataSetTableFacetController(String[] columnNames, Object[] dataNames,
            VisualFacet[] facets, boolean editable, boolean isSortable)
    {
        this(createColumnInfo(columnNames, dataNames, facets, editable, isSortable));
    }

    // Default constructor with column info.
    public DataSetTableFacetController(ColumnInfo[] columns)
    {
        this(columns, columns != null ? columns.length : 0);
    }

    // Default constructor with column info.
    public DataSetTableFacetController(ColumnInfo[] columns, int defaultSize)
    {
        if (columns != null)
            for (int i = 0; i < columns.length; i++)
                this.columns.add(columns[i]);
        this.defaultSize = defaultSize;
        parentModel = null;
    }

    // create a list of columns information from information.
    private static ColumnInfo[] createColumnInfo(String[] columnName,
            Object[] dataName, VisualFacet[] facets, boolean[] editables,
            boolean isSortable)
    {
        Vector v = new Vector();

        int max = 0;
        // max is the length of the last non-null array in the order names, data names, facets,
        // editables, not the longest. Names of 5 and data names of 3 give 3 columns, so the last
        // two names are dropped. Shorter arrays are padded with null or false.
        max = columnName == null ? max : columnName.length;
        max = dataName == null ? max : dataName.length;
        max = facets == null ? max : facets.length;
        max = editables == null ? max : editables.length;
        for (int i = 0; i < max; i++)
            v
                .add(new ColumnInfo(columnName == null ? null : (i >= columnName.length ? null
                        : columnName[i]),
                        dataName == null ? null : (i >= dataName.length ? null
                                : dataName[i]), facets == null ? null : (i >= facets.length ? null
                                : facets[i]), editables == null ? false : (i >= editables.length ? false
                                : editables[i]), isSortable));
        return (ColumnInfo[]) v.toArray(new ColumnInfo[0]);
    }

    // create a list of columns information from information.
    private static ColumnInfo[] createColumnInfo(String[] columnName,
            Object[] dataName, VisualFacet[] facets, boolean editable, boolean isSortable)
    {
        Vector v = new Vector();

        int max = 0;
        // Same rule without editables: the last non-null array decides the column count.
        max = columnName == null ? max : columnName.length;
        max = dataName == null ? max : dataName.length;
        max = facets == null ? max : facets.length;
        for (int i = 0; i < max; i++)
            v
                .add(new ColumnInfo(columnName == null ? null : (i >= columnName.length ? null
                        : columnName[i]),
                        dataName == null ? null : (i >= dataName.length ? null
                                : dataName[i]), facets == null ? null : (i >= facets.length ? null
                                : facets[i]), editable, isSortable));
        return (ColumnInfo[]) v.toArray(new ColumnInfo[0]);
    }

    protected Object getValueAt(Object dataName, int row)
    {
        Data d = findData(dataName, row);

        Object out = null;
        if (d != null)
            out = d.getContent();
        return out;
    }

    protected Data findData(Object dataName, int row)
    {
        // A row entry that is not a DataSet throws ClassCastException.
        DataSet doc = (DataSet) getValue(row);

        Data out = null;
        if (doc != null)
        {
            // run a normal field search
            out = doc.getData("normal." + dataName);
            if (out == null)
                out = doc.getData(dataName);
        }
        return out;
    }

    protected boolean setValueAt(Object dataName, int row, Object value)
    {
        Data d = findData(dataName, row);
        boolean out = false;
        // False both when the field is not found and when the field refuses the value.
        if (d != null)
            out = d.tryToSetContent(value);
        return out;
    }

    public int getDefaultColumnSize()
    {
        return defaultSize;
    }

    // Get the number of columns
    public int getColumnSize()
    {
        return columns.size();
    }

    // Get a particular column name
    public String getColumnAt(int index)
    {
        return getColumn(index).getColumnName();
    }

    // Get the information about a particular column.
    public ColumnInfo getColumn(int index)
    {
        return (ColumnInfo) columns.elementAt(index);
    }

    // Find out if the table can be sort according to a particular column.
    public boolean isSortable(int column)
    {
        return getColumn(column).isSortable();
    }

    // Find out if a column is editable
    public boolean isEditable(int column)
    {
        ColumnInfo ci = (ColumnInfo) columns.elementAt(column);
        return ci.isEditable();
    }

    // get the visual facet to render this column
    public VisualFacet getVisualFacet(int column)
    {
        ColumnInfo ci = (ColumnInfo) columns.elementAt(column);
        return ci.getVisualFacet();
    }

    // return the document at this position
    public Object getValue(int row)
    {
        Object out = null;
        // With no current data set every row reads as null.
        DataSet dataSet = getCurrentDataSet();

        if (dataSet != null)
        {
            // Rows come from the positional entries of the data set.
            out = dataSet.getDataPos(row);
        }
        return out;
    }

    // Get a value to a particular column
    public Object getValue(int column, int row)
    {
        return getValueAt(getColumn(column).getDataName(), row);
    }

    // try to set a value to a particular column in a particular row.
    public boolean setValue(int column, int row, Object value)
    {
        ColumnInfo ci = getColumn(column);
        // Read-only columns are rejected before the field is looked up.
        if (!ci.isEditable())
            return false;
        return setValueAt(ci.getDataName(), row, value);
    }

    // get number of row for this table
    public int getRowSize()
    {
        int out = 0;
        // With no current data set the table has zero rows.
        DataSet dataSet = getCurrentDataSet();
        if (dataSet != null)
        {
            out = dataSet.sizePos();
        }
        return out;
    }

    /**
     * Row changes are not supported; callers always get false.
     */
    public boolean addRow(Object[] values)
    {
        return false;
    }

    public boolean insertRow(Object[] values, int pos)
    {
        return false;
    }

    public boolean removeRow(int row)
    {
        return false;
    }

    public void setData(Object data)
    {
        // The listener moves from the old data set to the new, so only the current one triggers
        // refreshes.
        if (currentDataSet != null)
            currentDataSet.removePropertyChangeListener(dataListener);

        // Anything other than a DataSet or null throws ClassCastException.
        currentDataSet = (DataSet) data;

        if (currentDataSet != null)
            currentDataSet.addPropertyChangeListener(dataListener);

        // update the model.
        fireUpdateModel();
    }

    public boolean supportData(Object data)
    {
        // Accepts null and any DataSet instance.
        return (data instanceof DataSet) || (data == null);
    }

    public void setParent(AbstractTableModel model)
    {
        parentModel = model;
    }

    // add a new listener
    public void addControllerListener(ControllerListener listener)
    {
        listenerList.add(ControllerListener.class, listener);
    }

    // remove a listener
    public void removeControllerListener(ControllerListener listener)
    {
        listenerList.remove(ControllerListener.class, listener);
    }

    // this method is called to a specific model event to all listeners to tell
    // them to update their model (when the current data set is modified for
    // example).
    protected void fireUpdateModel()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ControllerListener.class)
            {
                // The event is reused across notifications and created again only if it has been
                // cleared.
                if (event == null)
                    event = new ControllerEvent(this);
                ((ControllerListener) listeners[i + 1]).updateModel(event);
            }
        }

    }

    // get the current data set
    protected DataSet getCurrentDataSet()
    {
        return currentDataSet;
    }
}
