/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;

/**
 * Middle events of the selectivity documents: the user's administrations (2075), company (1032) and
 * declarant (2575) lookups, and the key check of a selectivity list (2076).
 */
public class SelectivityServer implements MiddleEventHandler {

    public DataSet handle(int event, Document doc, DataSet request) {
        DataSet result = new DataSet();
        switch (event) {
            case 2075:
                result.add("User authorized selectivity administrations").tryToSetContent(Users.administrations());
                return result;
            case 1032:
                return read(result, "UN_CMP_TAB", "CMP_COD", request.de("COD").getString(""), "CMP_NAM");
            case 2575:
                return read(result, "UN_DEC_TAB", "DEC_COD", request.de("COD").getString(""), "DEC_NAM");
            case 2076: {
                DataSet keys = new DataSet("keys");
                keys.add("COD").tryToSetContent(request.de("COD").getString("").trim());
                result.add("EXISTS", Boolean.class).tryToSetContent(
                        AppServer.instance().store().load(doc.getClass().getName(), keys) != null);
                return result;
            }
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** A read by code: the item's type is 3 when the table has no valid row of that code. */
    static DataSet read(DataSet result, String table, String keyColumn, String code, String nameColumn) {
        String name = AppServer.instance().tables().lookup(table, keyColumn, code.trim(), nameColumn);
        DataSet found = null;
        if (name != null) {
            found = new DataSet();
            found.add("COD").tryToSetContent(code.trim());
            found.add("NAM").tryToSetContent(name);
        }
        result.tryToSetContent(new DocumentRead_Item(found == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND, found));
        return result;
    }
}
