/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the data tree holding named children (fields and data sets) in the order they were
 * added. A data set may also hold a content of its own, such as a server's answer.
 */
public class DataSet extends Data {

    private static final long serialVersionUID = 1L;

    /** Walks a data tree: check decides whether a node is visited and its children with it. */
    public interface RunnableOnData {
        boolean check(Data d);

        void applyBeforeTree(Data d);

        void applyAfterTree(Data d);
    }

    protected final LinkedHashMap<String, Data> children = new LinkedHashMap<>();

    public DataSet() {
        super(null);
    }

    public DataSet(String name) {
        super(name);
    }

    // ----- building
    /** Adds (or returns the existing) field of this name. */
    public DataField add(String name) {
        Data d = children.get(name);
        if (d instanceof DataField) return (DataField) d;
        return (DataField) addData(new DataField(name));
    }

    public DataField add(String name, Class<?> type) {
        DataField f = add(name);
        f.setType(type);
        return f;
    }

    /** Adds (or returns the existing) data set of this name. */
    public DataSet seg(String name) {
        Data d = children.get(name);
        if (d instanceof DataSet) return (DataSet) d;
        return (DataSet) addData(new DataSet(name));
    }

    public Data addData(Data d) {
        d.parent = this;
        children.put(d.getName(), d);
        return d;
    }

    public void removeData(String name) {
        Data d = children.remove(name);
        if (d != null) d.parent = null;
    }

    // ----- reading
    public DataSet ds(String name) {
        Data d = name.indexOf('.') > 0 ? getData(name) : getChild(name);
        return d instanceof DataSet ? (DataSet) d : null;
    }

    public DataField de(String name) {
        Data d = getChild(name);
        if (d == null && name != null && name.indexOf('.') > 0) d = getData(name);
        return d instanceof DataField ? (DataField) d : null;
    }

    public DataSet getDataSet(String name) {
        return ds(name);
    }

    public DataField getDataField(String name) {
        return de(name);
    }

    protected Data getChild(String name) {
        return children.get(name);
    }

    /** A node by dotted path, or null. */
    public Data getData(Object path) {
        if (path == null) return null;
        if (getChild(path.toString()) != null) return getChild(path.toString());
        String[] parts = path.toString().split("\\.");
        Data d = this;
        for (String p : parts) {
            if (!(d instanceof DataSet)) return null;
            d = ((DataSet) d).getChild(p);
            if (d == null) return null;
        }
        return d;
    }

    public boolean contains(String name) {
        return getChild(name) != null;
    }

    /** The children in order. */
    public List<Data> getChildren() {
        return new ArrayList<>(children.values());
    }

    public Object getDataPos(int i) {
        return new ArrayList<>(children.values()).get(i);
    }

    public int sizePos() {
        return children.size();
    }

    public void doDownwards(RunnableOnData r) {
        if (!r.check(this)) return;
        r.applyBeforeTree(this);
        for (Data d : getChildren()) {
            if (d instanceof DataSet) ((DataSet) d).doDownwards(r);
            else if (r.check(d)) {
                r.applyBeforeTree(d);
                r.applyAfterTree(d);
            }
        }
        r.applyAfterTree(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Data d : getChildren()) d.setEnabled(enabled);
    }

    /** Clears every field below this data set. */
    public void clear() {
        for (Data d : getChildren()) {
            if (d instanceof SubDataSet) ((SubDataSet) d).removeAll();
            else if (d instanceof DataSet) ((DataSet) d).clear();
            else d.tryToSetContent(null);
        }
    }

    /** Copies the content of the nodes of the same names, rows of sub data sets included. */
    public void copyFrom(Data other) {
        if (!(other instanceof DataSet)) return;
        DataSet o = (DataSet) other;
        content = o.content;
        for (Data src : o.getChildren()) {
            Data dst = getChild(src.getName());
            if (dst == null) {
                dst = addData(src.copy());
                continue;
            }
            if (dst instanceof DataField) ((DataField) dst).copyFrom(src);
            else ((DataSet) dst).copyFrom(src);
        }
    }

    void childChanged(Data child, String property) {
        firePropertyChange("ChildChanged", null, child);
    }

    @Override
    public Data copy() {
        DataSet c = newEmptyCopy();
        c.content = content;
        for (Data d : getChildren()) c.addData(d.copy());
        return c;
    }

    protected DataSet newEmptyCopy() {
        return new DataSet(name);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(name == null ? "" : name).append('{');
        for (Data d : getChildren()) b.append(d.getName()).append('=').append(d).append(' ');
        return b.append('}').toString();
    }

    /** A copy of this data set (as copy()), for callers that clone a buffer before keeping it. */
    @Override
    public Object clone() {
        return copy();
    }

    /** The data set at a position (see getDataPos). */
    public DataSet getDataSetAt(int i) {
        return (DataSet) getDataPos(i);
    }

    public void removeData(Data d) {
        if (d != null && children.get(d.getName()) == d) removeData(d.getName());
    }

    /** Whether no field below this data set holds a value. */
    public boolean isEmpty() {
        for (Data d : getChildren()) {
            if (d instanceof DataSet ? !((DataSet) d).isEmpty() : d.getContent() != null && !(d.getContent() instanceof String
                    && ((String) d.getContent()).trim().isEmpty())) return false;
        }
        return true;
    }

    /** Takes the contents of all fields below as their original ones. */
    public void changeOriginalContent() {
        doDownwards(new RunnableOnData() {
            public boolean check(Data d) {
                return true;
            }

            public void applyBeforeTree(Data d) {
                if (d instanceof DataField) ((DataField) d).changeOriginalContent();
            }

            public void applyAfterTree(Data d) {
            }
        });
    }

    /** A node by dotted path, or null (see getData). */
    public Data findData(String path) {
        return getData(path);
    }
}
