/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.io.Serializable;

/**
 * An event of the kernel: an id, the data it carries, and the node it was fired on. Rules bound to
 * the id run in turn until one consumes it.
 */
public class KernelEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private final Object data;
    private boolean consumed;
    /** Node the event was fired on. */
    transient Data origin;
    /** Node whose rules are running. */
    transient Data current;

    public KernelEvent(int id) {
        this(null, id);
    }

    public KernelEvent(Object data, int id) {
        this.data = data;
        this.id = id;
    }

    public int getID() {
        return id;
    }

    /** What the event carries: the object given when it was built, else the node it was fired on. */
    public Object getData() {
        return data != null ? data : origin;
    }

    public Object getSource() {
        return getData();
    }

    public DataField getDataField() {
        if (origin instanceof DataField) return (DataField) origin;
        return data instanceof DataField ? (DataField) data : null;
    }

    public DataSet getDataSet() {
        if (origin instanceof DataSet) return (DataSet) origin;
        if (data instanceof DataSet) return (DataSet) data;
        return origin == null ? null : origin.getParent();
    }

    public Document getDocument() {
        if (data instanceof Document) return (Document) data;
        if (origin != null) return origin.getDocument();
        return data instanceof Data ? ((Data) data).getDocument() : null;
    }

    /** Node whose rules are running. */
    public Data getCurrentData() {
        return current;
    }

    public Data getOrigin() {
        return origin;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KernelEvent && ((KernelEvent) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "KernelEvent(" + id + ")";
    }

    /** The name of a kernel event's id, such as "DATA_VERIFY", or its number. */
    public static String getEventName(KernelEvent e) {
        for (java.lang.reflect.Field f : KernelEventConstants.class.getFields())
            try {
                if (f.get(null) instanceof KernelEvent && ((KernelEvent) f.get(null)).getID() == e.getID()) return f.getName();
            } catch (IllegalAccessException x) {
                throw new IllegalStateException(x);
            }
        return String.valueOf(e.getID());
    }
}
