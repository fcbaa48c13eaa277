/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import so.kernel.core.interfaces.DocumentInterface;

/** A row of a sub data set. */
public class SubDocument extends DataSet implements DocumentInterface {

    private static final long serialVersionUID = 1L;

    public SubDocument() {
        super("row");
    }

    public SubDocument(String name) {
        super(name);
    }

    public SubDataSet getSubDataSet() {
        return (SubDataSet) parent;
    }

    @Override
    protected DataSet newEmptyCopy() {
        try {
            SubDocument d = getClass().getDeclaredConstructor().newInstance();
            d.children.clear();
            d.name = name;
            return d;
        } catch (ReflectiveOperationException e) {
            return new SubDocument(name);
        }
    }

    /** A field of the row by its dotted path, in normal or in the row itself. */
    public DataField findDataField(String path) {
        Data d = getData("normal." + path);
        if (d == null) d = getData(path);
        return d instanceof DataField ? (DataField) d : null;
    }
}
