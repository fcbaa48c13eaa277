/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.ht.ReferenceTable;
import so.kernel.core.rules.DocumentRead_Item;

/**
 * The selectivity criteria's middle events: the user's offices (2074, 1075, 1029) and
 * administrations (2079), a check list's picture (11023); and the binder of the criteria that hit
 * a declaration item (SEL_HIT_TAB; a hit without criterion code is a random selection).
 */
public class CriteriaServer implements MiddleEventHandler, DocumentBinder {

    private static final String[] ITEM_KEYS = { "YER", "CUO", "NBR", "ITM", "ADM" };

    public DataSet handle(int event, Document doc, DataSet request) throws IOException {
        DataSet result = new DataSet();
        switch (event) {
            case 2074:
            case 1075:
            case 1029:
                result.add("User authorized customs offices").tryToSetContent(Users.offices());
                return result;
            case 2079:
                result.add("USR_AUTHORIZED_ADM").tryToSetContent(Users.administrations());
                return result;
            case 11023:
                return checkList(result, request.de("SER").getString("").trim(), request.de("NBR").getString("").trim());
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** The check list of this serial and number: its picture and instance, or type 3. */
    private DataSet checkList(DataSet result, String serial, String number) throws IOException {
        ReferenceTable t = AppServer.instance().tables().get("AFA_TAB");
        String[] keys = { "AFA_SER", "AFA_NBR" };
        Object[] values = { serial, number };
        String id = t.find(new Date(), "AFA_ID", keys, values);
        DataSet found = null;
        if (id != null) {
            found = new DataSet();
            String picture = "server/images/" + t.find(new Date(), "AFA_PIC", keys, values);
            try (InputStream in = CriteriaServer.class.getClassLoader().getResourceAsStream(picture)) {
                found.add("PIC").tryToSetContent(in == null ? null : in.readAllBytes());
            }
            found.add("instanceId", Integer.class).tryToSetContent(id);
        }
        result.tryToSetContent(new DocumentRead_Item(found == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND, found));
        return result;
    }

    public DataSet load(String documentClass, DataSet keys) {
        ReferenceTable t = AppServer.instance().tables().get("SEL_HIT_TAB");
        KNumberedSubDataSet cri = new KNumberedSubDataSet("CRI");
        boolean hit = false;
        for (String[] row : t.validRows()) {
            if (!matches(t, row, keys)) continue;
            hit = true;
            String code = row[t.column("COD")];
            if (code.isEmpty()) continue;
            DataSet n = cri.at(cri.countDocuments() + 1).normal();
            for (String c : new String[] { "COD", "LVL", "RDM", "ITM", "CLR", "IMP", "EXP", "TXT" })
                n.add(c).tryToSetContent(row[t.column(c)]);
            n.seg("BEG").add("DAT").tryToSetContent(row[t.column("BEG_DAT")]);
            n.seg("END").add("DAT").tryToSetContent(row[t.column("END_DAT")]);
            String office = row[t.column("CUO")];
            n.seg("CUO").add("COD").tryToSetContent(office);
            n.ds("CUO").add("NAM").tryToSetContent(AppServer.instance().tables().lookup("UN_CUO_TAB", "CUO_COD", office, "CUO_NAM"));
        }
        if (!hit) return null;
        DataSet res = new DataSet("RES");
        res.addData(new DataSet("keys"));
        res.ds("keys").copyFrom(keys);
        res.addData(new DataSet("normal"));
        res.ds("normal").addData(cri);
        return res;
    }

    /** Each key naming a column of the table holds the row's value there. */
    private static boolean matches(ReferenceTable t, String[] row, DataSet keys) {
        boolean any = false;
        for (Data k : keys.getChildren()) {
            int c = t.column(k.getName());
            if (c < 0 || k.getContent() == null) continue;
            if (!row[c].equalsIgnoreCase(k.toString().trim())) return false;
            any = true;
        }
        return any;
    }

    public List<DataSet> find(String documentClass) {
        ReferenceTable t = AppServer.instance().tables().get("SEL_HIT_TAB");
        Map<String, DataSet> items = new LinkedHashMap<>();
        for (String[] row : t.validRows()) {
            DataSet keys = new DataSet("keys");
            for (String k : ITEM_KEYS) keys.add(k).tryToSetContent(row[t.column(k)]);
            items.putIfAbsent(keys.toString(), keys);
        }
        return new ArrayList<>(items.values());
    }
}
