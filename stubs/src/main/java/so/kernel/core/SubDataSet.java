/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import so.kernel.core.interfaces.DocumentInterface;

/**
 * A list of rows (sub documents) of one type. Positional access reads the rows, from 0; the
 * "ModifySubDataSet" property tells listeners that rows were added, removed or changed.
 */
public class SubDataSet extends DataSet {

    private static final long serialVersionUID = 1L;

    protected final List<SubDocument> rows = new ArrayList<>();
    private final Class<? extends SubDocument> rowType;

    public SubDataSet(String name, Class<? extends SubDocument> rowType) {
        super(name);
        this.rowType = rowType;
    }

    public Class<? extends SubDocument> getRowType() {
        return rowType;
    }

    /** A new, empty row of this list's type, not yet added. */
    public DocumentInterface createDocument() {
        try {
            return rowType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addDocument(DocumentInterface doc) {
        SubDocument row = (SubDocument) doc;
        row.parent = this;
        rows.add(row);
        rowsChanged();
    }

    public void deleteDocument(DocumentInterface doc) {
        if (rows.remove(doc)) {
            ((SubDocument) doc).parent = null;
            rowsChanged();
        }
    }

    public void removeAll() {
        for (SubDocument r : rows) r.parent = null;
        rows.clear();
        rowsChanged();
    }

    protected void rowsChanged() {
        firePropertyChange("ModifySubDataSet", null, this);
    }

    public Object getAllAt(int i) {
        return rows.get(i);
    }

    public int countAll() {
        return rows.size();
    }

    public Enumeration getAllElements() {
        return new Vector<>(rows).elements();
    }

    public List<SubDocument> getRows() {
        return new ArrayList<>(rows);
    }

    @Override
    public Object getDataPos(int i) {
        return rows.get(i);
    }

    @Override
    public int sizePos() {
        return rows.size();
    }

    @Override
    void childChanged(Data child, String property) {
        if (child instanceof SubDocument) firePropertyChange("ModifySubDataSet", null, this);
        else super.childChanged(child, property);
    }

    @Override
    public void doDownwards(RunnableOnData r) {
        if (!r.check(this)) return;
        r.applyBeforeTree(this);
        for (SubDocument d : getRows()) d.doDownwards(r);
        r.applyAfterTree(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (SubDocument d : getRows()) d.setEnabled(enabled);
    }

    @Override
    public void clear() {
        removeAll();
    }

    /** Replaces the rows by copies of the other list's rows. */
    @Override
    public void copyFrom(Data other) {
        if (!(other instanceof SubDataSet)) return;
        removeAll();
        for (SubDocument src : ((SubDataSet) other).getRows()) {
            SubDocument row = (SubDocument) createDocument();
            row.copyFrom(src);
            addDocument(row);
        }
    }

    @Override
    public Data copy() {
        SubDataSet c = newEmptyCopy();
        for (SubDocument r : rows) {
            SubDocument row = (SubDocument) r.copy();
            row.parent = c;
            c.rows.add(row);
        }
        return c;
    }

    @Override
    protected SubDataSet newEmptyCopy() {
        return new SubDataSet(name, rowType);
    }

    @Override
    public void removeData(Data d) {
        if (d instanceof SubDocument && rows.contains(d)) deleteDocument((SubDocument) d);
        else super.removeData(d);
    }

    @Override
    public boolean isEmpty() {
        for (SubDocument r : rows) if (!r.isEmpty()) return false;
        return true;
    }
}
