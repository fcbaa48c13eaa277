/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.ht.ReferenceTable;

/**
 * The declaration's tariff look-ups (UN_TAR_TAB on a date): a tariff line's description and
 * supplementary unit (1030: HS6_COD, TAR_PR1, TAR_PR2 (any when empty), DAT; DSC absent when the
 * code is not in the tariff, UM2), and one column of a tariff line (3876: the same keys, S3 the
 * column, WDE the date; "it" the value, absent when there is no such line or column).
 */
public class SadTaxServer implements MiddleEventHandler {

    public DataSet handle(int event, Document doc, DataSet request) {
        DataSet result = new DataSet();
        ReferenceTable tar = AppServer.instance().tables().get("UN_TAR_TAB");
        Object date = request.de(event == 1030 ? "DAT" : "WDE") == null ? null : request.de(event == 1030 ? "DAT" : "WDE").getContent();
        List<String> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String k : new String[] { "HS6_COD", "TAR_PR1", "TAR_PR2" }) {
            String v = request.de(k) == null ? "" : request.de(k).getString("").trim();
            if (v.isEmpty()) continue;
            keys.add(k);
            values.add(v);
        }
        String[] k = keys.toArray(new String[0]);
        Date on = date instanceof Date ? (Date) date : new Date();
        switch (event) {
            case 1030:
                String dsc = tar.find(on, "TAR_DSC", k, values.toArray());
                if (dsc != null) {
                    result.add("DSC").tryToSetContent(dsc);
                    result.add("UM2").tryToSetContent(tar.find(on, "UOM_COD1", k, values.toArray()));
                }
                return result;
            case 3876:
                String column = request.de("S3").getString("").trim();
                String it = tar.column(column) < 0 ? null : tar.find(on, column, k, values.toArray());
                if (it != null) result.add("it").tryToSetContent(it);
                return result;
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }
}
