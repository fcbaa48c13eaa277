/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.rules.DocumentRead_Item;

/** The waybill: the name (CNA) of its office by code (1124, from UN_CUO_TAB). */
public class WaybillServer implements MiddleEventHandler {

    public DataSet handle(int event, Document doc, DataSet request) {
        if (event != 1124) throw new IllegalArgumentException("Middle event " + event);
        DataSet result = SelectivityServer.read(new DataSet(), "UN_CUO_TAB", "CUO_COD", request.de("CUO").getString(""), "CUO_NAM");
        DataSet found = ((DocumentRead_Item) result.getContent()).getDataSet();
        if (found != null) found.add("CNA").copyFrom(found.de("NAM"));
        return result;
    }
}
