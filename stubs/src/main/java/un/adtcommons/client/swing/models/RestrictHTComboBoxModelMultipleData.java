/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.adtcommons.client.swing.models;

import so.kernel.client.KLookupModel;
import so.kernel.core.Data;
import so.kernel.core.ht.HTModel;

/**
 * The choices of a reference table restricted to the rows whose column holds one of the codes
 * that a data node holds (a String[]); all the rows when it holds none.
 */
public class RestrictHTComboBoxModelMultipleData extends HTModel {

    private static final long serialVersionUID = 1L;

    private final transient KLookupModel lookup;

    public RestrictHTComboBoxModelMultipleData(Data codes, HTModel model, KLookupModel lookup, String column) {
        super(model, row -> keeps(codes, model.columnIndex(column), row));
        this.lookup = lookup;
    }

    private static boolean keeps(Data codes, int column, String[] row) {
        Object c = codes == null ? null : codes.getContent();
        if (!(c instanceof String[]) || column < 0) return true;
        if (column >= row.length) return false;
        for (String a : (String[]) c) if (a != null && a.trim().equalsIgnoreCase(row[column].trim())) return true;
        return false;
    }

    public KLookupModel getLookup() {
        return lookup;
    }
}
