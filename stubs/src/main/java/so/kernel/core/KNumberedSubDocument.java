/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/**
 * A numbered row: keys.RNK holds its rank (from 1) and normal its fields. ds(x) and de(x) reach
 * into normal when the row itself has no child of that name.
 */
public class KNumberedSubDocument extends SubDocument {

    private static final long serialVersionUID = 1L;

    public KNumberedSubDocument() {
        super("row");
        seg("keys").add("RNK", Integer.class);
        seg("normal");
    }

    /** The data set that holds the row's fields. */
    public DataSet normal() {
        return ds("normal");
    }

    @Override
    protected Data getChild(String name) {
        Data d = super.getChild(name);
        if (d == null && !"normal".equals(name) && !"keys".equals(name)) {
            Data n = super.getChild("normal");
            if (n instanceof DataSet) d = ((DataSet) n).getChild(name);
            if (d == null && "RNK".equals(name)) d = ds("keys").getChild(name);
        }
        return d;
    }

    public int getRank() {
        return ds("keys").de("RNK").getInt(0);
    }

    void setRank(int rank) {
        ds("keys").de("RNK").tryToSetContent(rank);
    }

    public int getRankOfDocument() {
        return getRank();
    }

    /** A row is empty when no field of its normal part holds a value. */
    @Override
    public boolean isEmpty() {
        return normal().isEmpty();
    }
}
