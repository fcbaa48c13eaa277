/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.ht.ReferenceTable;
import so.kernel.core.rules.DocumentRead_Item;

/**
 * The declaration's parties: the user (3054, 3058), declarants (1033, table UN_DEC_TAB with the
 * licence state and own company of UN_DEC_LIC), companies (1032), the accounts of deferred
 * payment, prepayment and guarantee (2028 to 2031, table ACC_TAB; the duties of the assessed
 * declarations charged to an account are taken off its balance), whether a declaration of the same
 * keys exists (2076) and the fields an inspection act found wrong in a registered declaration,
 * which its query response may change (5372).
 */
public class SadPartiesServer implements MiddleEventHandler {

    static final String SAD = "un.broker.asysad.D_asysad";

    private final Tables tables = AppServer.instance().tables();

    public DataSet handle(int event, Document doc, DataSet request) {
        DataSet result = new DataSet();
        switch (event) {
            case 3054:
                result.add("Declarant broker").tryToSetContent(Users.isDeclarant() ? "1" : "0");
                result.add("User authorized customs offices").tryToSetContent(Users.offices());
                result.add("User authorized declarants").tryToSetContent(declarants(Users.currentId()));
                return result;
            case 3058: { // the user given (the logged one by default): name, declarant or officer
                String id = request == null || request.getContent() == null ? Users.currentId() : request.getContent().toString();
                result.add("Username").tryToSetContent(tables.lookup("USR_TAB", "USR_COD", id, "USR_NAM"));
                result.add("DeclarantFlag", Boolean.class).tryToSetContent("Y".equalsIgnoreCase(tables.lookup("USR_TAB", "USR_COD", id, "USR_DEC")));
                return result;
            }
            case 1033: { // a declarant on a date: no NAM when unknown
                Date date = date(request.de("DAT"));
                String code = request.de("COD").getString("").trim();
                String name = find("UN_DEC_TAB", date, "DEC_NAM", code);
                if (name == null) return result;
                String own = find("UN_DEC_LIC", date, "DEC_CMP", code);
                result.add("NAM").tryToSetContent(name);
                result.add("STA", Boolean.class).tryToSetContent(!"S".equals(find("UN_DEC_LIC", date, "DEC_STA", code)));
                result.add("FLG").tryToSetContent(String.valueOf(own == null || own.isEmpty()));
                result.add("CMP").tryToSetContent(own == null ? "" : own);
                return result;
            }
            case 1032: { // a company: its name and address
                String[] row = tables.row("UN_CMP_TAB", "CMP_COD", request.de("COD").getString(""));
                DataSet found = null;
                if (row != null) {
                    found = new DataSet();
                    found.add("COD").tryToSetContent(row[0]);
                    found.add("NAM").tryToSetContent((row[3] + "\n" + row[4]).trim());
                }
                return read(result, found);
            }
            case 2028: { // an account: valid or not, its type, validity and owner
                String[] acc = account(request.ds("ACC").de("COD"));
                result.add("VLD").tryToSetContent(acc == null ? "0" : "1");
                if (acc == null) return result;
                result.add("TYP").tryToSetContent(acc[4]);
                DataSet n = result.seg("normal").seg("ACC");
                n.seg("DAT").add("BEG", Date.class).tryToSetContent(acc[1]);
                n.ds("DAT").add("END", Date.class).tryToSetContent(acc[2].isEmpty() ? null : acc[2]);
                n.seg("OWN").add("CMP").tryToSetContent(acc[5]);
                n.ds("OWN").add("DEC").tryToSetContent(acc[6]);
                return result;
            }
            case 2029:
            case 2030: { // the account read: suspended ones are not found; its amount (limit, guarantee)
                String[] acc = account(request.ds("ACC").de("COD"));
                DataSet found = null;
                if (acc != null && !"S".equals(acc[9])) {
                    found = new DataSet();
                    found.seg("normal").seg("ACC").add("AMT", BigDecimal.class).tryToSetContent(acc[7]);
                    found.ds("normal").ds("ACC").add("TYP").tryToSetContent(acc[4]);
                }
                return read(result, found);
            }
            case 2031: { // the balance of a current (1) or prepayment (2) account
                String[] acc = account(request.de("COD"));
                String type = "1".equals(request.de("TYP").getString("")) ? "C" : "P";
                if (acc == null || !type.equals(acc[4])) {
                    result.add("Err_flg").tryToSetContent("Account type does not match the mode of payment");
                    return result;
                }
                result.add("Err_flg").tryToSetContent("0");
                result.add("BAL", BigDecimal.class).tryToSetContent(new BigDecimal(acc[8]).subtract(charged(acc[0], doc)));
                return result;
            }
            case 2076: { // a declaration held or stored under these keys
                DataSet found = AppServer.instance().load(SAD, request);
                result.add("EXISTS", Boolean.class).tryToSetContent(found != null);
                result.add("instanceId", Integer.class).tryToSetContent(found == null ? null : found.ds("keys").de("instanceId").getContent());
                return result;
            }
            case 5372:
                result.add("FIELDS").tryToSetContent(queried(request));
                return result;
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** A read by code: the item's type is 3 (not found) without data. */
    private static DataSet read(DataSet result, DataSet found) {
        result.tryToSetContent(new DocumentRead_Item(found == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND, found));
        return result;
    }

    private String find(String table, Date date, String column, String code) {
        ReferenceTable t = tables.get(table);
        return t == null ? null : t.find(date, column, new String[] {t.getColumns()[0]}, new Object[] {code});
    }

    private static Date date(DataField d) {
        return d != null && d.getContent() instanceof Date ? (Date) d.getContent() : new Date();
    }

    /** The row of an account valid today, or null. */
    private String[] account(DataField code) {
        return code == null ? null : tables.row("ACC_TAB", "ACC_COD", code.getString(""));
    }

    /** The user's declarants (table USR_DEC_TAB), comma-separated. */
    private String declarants(String user) {
        List<String> codes = new ArrayList<>();
        for (String[] r : tables.get("USR_DEC_TAB").validRows()) if (r[0].equalsIgnoreCase(user)) codes.add(r[1]);
        return String.join(",", codes);
    }

    /**
     * The duties of the assessed declarations stored with this account, the asking declaration's
     * own instance left out (its duty is the one being checked).
     */
    private BigDecimal charged(String account, Document doc) {
        DocumentStore store = AppServer.instance().store();
        Object own = doc == null || doc.getKeys() == null || doc.getKeys().de("instanceId") == null ? null
                : doc.getKeys().de("instanceId").getContent();
        BigDecimal sum = BigDecimal.ZERO;
        for (DataSet keys : store.find(SAD)) {
            DataSet sad = store.load(SAD, keys).ds("normal");
            if (keys.de("instanceId").getContent().equals(own) || !account.equalsIgnoreCase(sad.de("FIN.ACC").getString("").trim())
                    || sad.de("IDE.AST.NBR").isEmpty()) continue;
            sum = sum.add(sad.de("FIN.AMT.DTY").getBigDecimal(BigDecimal.ZERO));
        }
        return sum;
    }

    /** The findings {segment, path, item} of the inspection acts stored for the declaration. */
    private static List<Object[]> queried(DataSet request) {
        List<Object[]> fields = new ArrayList<>();
        DocumentStore store = AppServer.instance().store();
        DataSet keys = new DataSet("keys");
        keys.add("IDE.CUO.COD").tryToSetContent(request.de("CUO").getContent());
        for (String k : new String[] {"SER", "NBR", "DAT"}) keys.add("SAD.REG." + k).tryToSetContent(request.de(k).getContent());
        DataSet act = store.load(InspActServer.ACT, keys);
        if (act == null || !(act.ds("normal").getData("JFRD") instanceof KNumberedSubDataSet)) return fields;
        for (SubDocument f : ((KNumberedSubDataSet) act.ds("normal").getData("JFRD")).getRows())
            fields.add(new Object[] {f.de("SEG").getString(""), f.de("DOM").getString(""), f.de("ITM").getInt(0)});
        return fields;
    }
}
