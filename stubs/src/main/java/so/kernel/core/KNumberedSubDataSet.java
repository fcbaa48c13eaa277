/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

import java.util.Enumeration;

import so.kernel.core.interfaces.DocumentInterface;

/**
 * Rows numbered from 1. at(i) gives row i, creating the rows up to it; the rows renumber after a
 * delete so that ranks stay 1..n.
 */
public class KNumberedSubDataSet extends SubDataSet {

    private static final long serialVersionUID = 1L;

    public KNumberedSubDataSet(String name, Class<? extends KNumberedSubDocument> rowType) {
        super(name, rowType);
    }

    public KNumberedSubDataSet(String name) {
        this(name, KNumberedSubDocument.class);
    }

    public KNumberedSubDocument at(int rank) {
        while (rows.size() < rank) addDocument(createDocument());
        return (KNumberedSubDocument) rows.get(rank - 1);
    }

    /** Row of this rank (from 1), or null. */
    public KNumberedSubDocument getDocument(int rank) {
        return rank >= 1 && rank <= rows.size() ? (KNumberedSubDocument) rows.get(rank - 1) : null;
    }

    public int countDocuments() {
        return rows.size();
    }

    public int size() {
        return rows.size();
    }

    /** Adds the row at the end; it has its rank when the listeners hear of it. */
    @Override
    public void addDocument(DocumentInterface doc) {
        SubDocument row = (SubDocument) doc;
        row.parent = this;
        rows.add(row);
        renumber();
        rowsChanged();
    }

    public void insertDocument(DocumentInterface doc, int rank) {
        SubDocument row = (SubDocument) doc;
        row.parent = this;
        rows.add(Math.max(0, Math.min(rank - 1, rows.size())), row);
        renumber();
        rowsChanged();
    }

    public void deleteDocument(int rank) {
        KNumberedSubDocument d = getDocument(rank);
        if (d != null) deleteDocument(d);
    }

    @Override
    public void deleteDocument(DocumentInterface doc) {
        if (rows.remove(doc)) {
            ((SubDocument) doc).parent = null;
            renumber();
            rowsChanged();
        }
    }

    /** The view "all" is the list itself. */
    @Override
    public DataSet getDataSet(String name) {
        return "all".equals(name) ? this : super.getDataSet(name);
    }

    @Override
    public DataSet ds(String name) {
        return "all".equals(name) ? this : super.ds(name);
    }

    public DataSet getDataSetAt(int i) {
        return rows.get(i);
    }

    private transient boolean renumbering;

    /** Gives the rows their ranks; the listeners hear of the rows once they are all numbered. */
    protected void renumber() {
        renumbering = true;
        try {
            for (int i = 0; i < rows.size(); i++) ((KNumberedSubDocument) rows.get(i)).setRank(i + 1);
        } finally {
            renumbering = false;
        }
    }

    @Override
    void childChanged(Data child, String property) {
        if (!renumbering) super.childChanged(child, property);
    }

    @Override
    public void copyFrom(Data other) {
        super.copyFrom(other);
        renumber();
    }

    @Override
    protected SubDataSet newEmptyCopy() {
        return new KNumberedSubDataSet(name, (Class<? extends KNumberedSubDocument>) getRowType());
    }

    /** Adds a new, empty row at the end. */
    public void addDocument() {
        addDocument(createDocument());
    }

    /** The rows the data set holds. */
    public Enumeration getAddElements() {
        return getAllElements();
    }
}
