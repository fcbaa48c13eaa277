/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.Operation;
import so.kernel.core.SubDocument;
import so.kernel.core.ht.ReferenceTable;
import so.kernel.core.search.ResultItem;

/**
 * The declaration's operations: its final actions (numbers, status, lanes, versions), the
 * selectivity flags of an office (330), queries left without response (5371), the agent who may
 * clear a simplified declaration (5394), sections and examiners (3079, 3080), the user's
 * administrations (3064), the lanes the administrations gave the items (5383) and the versions of
 * a declaration with what each changed (3042). Declarations held as data (Declarations) are taken
 * into the store by their first final action; new ones are numbered after them.
 */
public class SadOperationsServer implements MiddleEventHandler, FinalActionHandler {

    static final String SAD = "un.broker.asysad.D_asysad";
    static final String ACT = "un.broker.inspact.D_InspAct";
    /** Lanes by their indicator (PTY.COL.IND). */
    static final String[] LANES = { "Green", "Blue", "Yellow", "Red", "Query" };

    private final Declarations declarations = new Declarations();

    public SadOperationsServer() {
        store().numberFrom(SAD, declarations.size() + 1);
    }

    private static DocumentStore store() {
        return AppServer.instance().store();
    }

    private static Tables tables() {
        return AppServer.instance().tables();
    }

    static String text(Data d) {
        return d == null ? "" : Declarations.text(d.getContent());
    }

    // ----- middle events
    public DataSet handle(int event, Document doc, DataSet request) throws Exception {
        DataSet result = new DataSet();
        switch (event) {
            case 330: { // selectivity after assessment and global selectivity of office and regime
                DataSet ide = request.ds("normal").ds("IDE");
                String[] row = officeRow("UN_SELASS_TAB", text(ide.getData("CUO.COD")), text(ide.getData("TYP.SAD")),
                        text(ide.getData("TYP.PRC")));
                ReferenceTable t = tables().get("UN_SELASS_TAB");
                result.add("FLGSELAFTASS").tryToSetContent(row != null && "1".equals(row[t.column("FLGSELAFTASS")]));
                result.add("FLGGSEL").tryToSetContent(row != null && "1".equals(row[t.column("FLGGSEL")]));
                return result;
            }
            case 5371: { // queries of the declaration's inspection acts left without response
                int open = 0;
                DataSet keys = null;
                for (DataSet k : store().find(ACT)) {
                    DataSet act = store().load(ACT, k).ds("normal");
                    if (!sameRegistration(act, doc)) continue;
                    keys = k;
                    Data q = act.getData("QINF");
                    if (q instanceof KNumberedSubDataSet)
                        for (SubDocument r : ((KNumberedSubDataSet) q).getRows()) if (text(r.de("RSE.INF")).isEmpty()) open++;
                }
                result.add("FOUND_QUERY_NO_RESPONSE", Integer.class).tryToSetContent(open);
                if (keys != null) result.addData(keys.copy());
                return result;
            }
            case 5394: { // the agent who lodged a simplified declaration clears it when its waybills are known
                DataSet sad = byRegistration(request.ds("IDE"));
                boolean known = true;
                for (String bill : (String[]) request.de("BILLS").getContent())
                    known &= DataDocuments.load("un.broker.bol.D_Bol", refKeys(bill)) != null;
                String creator = sad == null ? Users.currentId() : firstUser(sad);
                result.add("AGENT_CLEAR").tryToSetContent(known
                        && "Y".equalsIgnoreCase(tables().lookup("USR_TAB", "USR_COD", creator, "USR_DEC")));
                return result;
            }
            case 3079: { // sections of the office for the flow
                Set<String> sections = new LinkedHashSet<>();
                sections.add("No section");
                String flow = text(request.de("TYP"));
                for (String[] r : sectionRows(text(request.getData("CUO.COD")), null))
                    if (r[2].isEmpty() || r[2].equals(flow)) sections.add(r[1]);
                result.seg("LST").add("LST").tryToSetContent(sections.toArray(new String[0]));
                return result;
            }
            case 3080: { // chief examiners and examiners of a section
                Set<String> chiefs = new LinkedHashSet<>();
                Set<String> examiners = new LinkedHashSet<>();
                for (String[] r : sectionRows(text(request.getData("CUO.COD")), text(request.de("SEC"))))
                    ("Chief".equalsIgnoreCase(r[6]) ? chiefs : examiners).add(r[5]);
                result.seg("LST").add("CEX").tryToSetContent(chiefs.toArray(new String[0]));
                result.ds("LST").add("EXA").tryToSetContent(examiners.toArray(new String[0]));
                return result;
            }
            case 3064:
                result.add("USR_AUTHORIZED_ADM").tryToSetContent(Users.administrations());
                return result;
            case 5383:
                return administrationsSelectivity(request, result);
            case 3042:
                return history(request.de("instanceId").getInt(0), result);
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** The first valid row of an office's table matching office, model and procedure (blank: any). */
    private static String[] officeRow(String table, String office, String model, String procedure) {
        ReferenceTable t = tables().get(table);
        String[] values = { office, model, procedure };
        String[] columns = { "CUO_COD", "MOD_COD", "CP1_COD" };
        for (String[] r : t.validRows()) {
            boolean match = true;
            for (int i = 0; i < columns.length; i++) {
                String v = r[t.column(columns[i])];
                match &= v.isEmpty() || v.equalsIgnoreCase(values[i]);
            }
            if (match) return r;
        }
        return null;
    }

    /** Rows of UN_SEC_TAB (office, section, flow, from, to, examiner, type) of an office and section (null: all). */
    private static List<String[]> sectionRows(String office, String section) {
        List<String[]> out = new ArrayList<>();
        for (String[] r : tables().get("UN_SEC_TAB").validRows())
            if (r[0].equalsIgnoreCase(office) && (section == null || r[1].equalsIgnoreCase(section))) out.add(r);
        return out;
    }

    private static DataSet refKeys(String bill) {
        DataSet k = new DataSet("keys");
        k.add("REF").tryToSetContent(bill);
        return k;
    }

    private static boolean sameRegistration(DataSet act, Document sad) {
        if (!text(act.getData("IDE.CUO.COD")).equalsIgnoreCase(text(sad.getData("IDE.CUO.COD")))) return false;
        for (String k : new String[] { "SER", "NBR", "DAT" })
            if (!text(act.getData("SAD.REG." + k)).equalsIgnoreCase(text(sad.getData("IDE.REG." + k)))) return false;
        return true;
    }

    private DataSet byRegistration(DataSet ide) {
        String nbr = text(ide.getData("REG.NBR"));
        return nbr.isEmpty() ? null
                : declarations.find(new String[] { "IDE.CUO.COD", "IDE.REG.NBR" }, new Object[] { text(ide.getData("CUO.COD")), nbr }, 0);
    }

    /** Who carried out the declaration's first final action (held ones: the declarant's user, if any). */
    private static String firstUser(DataSet res) {
        int id = res.ds("keys").de("instanceId").getInt(0);
        DataSet first = store().versionCount(SAD, id) > 0 ? store().version(SAD, id, 1) : null;
        return first == null || first.ds("keys").de("user") == null ? "" : text(first.ds("keys").de("user"));
    }

    /**
     * The lanes given to the declaration's items by the administrations (SEL_HIT_TAB, by the
     * registration's year, office and number): whether there are any, and a row per item and
     * administration with the most severe lane of its hits.
     */
    private DataSet administrationsSelectivity(DataSet request, DataSet result) {
        String[] paths = { "DEC.COD", "DEC.REF.NBR", "DEC.REF.YER", "IDE.CUO.COD" };
        Object[] values = new Object[paths.length];
        for (int i = 0; i < paths.length; i++) values[i] = text(request.getData(paths[i]));
        DataSet res = declarations.find(paths, values, 0);
        DataSet sad = res == null ? null : res.ds("normal");
        Map<String, DataSet> rows = new LinkedHashMap<>();
        if (sad != null && !text(sad.getData("IDE.REG.NBR")).isEmpty()) {
            String date = text(sad.getData("IDE.REG.DAT"));
            String year = date.length() < 4 ? "" : date.substring(date.length() - 4);
            ReferenceTable t = tables().get("SEL_HIT_TAB");
            for (String[] r : t.validRows()) {
                if (!r[t.column("YER")].equals(year) || !r[t.column("CUO")].equalsIgnoreCase(text(sad.getData("IDE.CUO.COD")))
                        || !r[t.column("NBR")].equals(text(sad.getData("IDE.REG.NBR"))))
                    continue;
                String lane = r[t.column("CLR")];
                DataSet row = rows.get(r[t.column("ITM")] + "/" + r[t.column("ADM")]);
                if (row != null) {
                    if (laneIndex(lane) > laneIndex(text(row.getData("normal.PTY.COL.DSC"))))
                        row.ds("normal").ds("PTY").ds("COL").de("DSC").tryToSetContent(lane);
                    continue;
                }
                row = new DataSet("RES");
                DataSet keys = row.seg("keys");
                DataSet n = row.seg("normal");
                for (String c : new String[] { "YER", "CUO", "NBR", "ITM", "ADM" }) keys.add(c).tryToSetContent(r[t.column(c)]);
                n.add("SADDSC").tryToSetContent(r[t.column("CUO")] + " " + text(sad.getData("IDE.REG.SER")) + " " + r[t.column("NBR")]
                        + " " + date);
                n.add("ADM").tryToSetContent(r[t.column("ADM")]);
                n.add("ITM").tryToSetContent(r[t.column("ITM")]);
                n.seg("PTY").seg("COL").add("DSC").tryToSetContent(lane);
                DataSet s = n.seg("SAD");
                s.add("YEA").tryToSetContent(year);
                s.add("CUO").tryToSetContent(r[t.column("CUO")]);
                s.add("DEC").tryToSetContent(text(sad.getData("DEC.COD")));
                s.add("NBR").tryToSetContent(r[t.column("NBR")]);
                s.add("DAT").tryToSetContent(date);
                rows.put(r[t.column("ITM")] + "/" + r[t.column("ADM")], row);
            }
        }
        List<ResultItem> items = new ArrayList<>();
        for (DataSet row : rows.values()) items.add(new ResultItem(row, new LinkedHashSet<>(List.of("View", "Retrieve"))));
        result.add("ADM_ITM_FLG").tryToSetContent(!items.isEmpty());
        result.add("ADM_ITM").tryToSetContent(items.toArray(new ResultItem[0]));
        return result;
    }

    static int laneIndex(String lane) {
        for (int i = 0; i < LANES.length; i++) if (LANES[i].equalsIgnoreCase(lane)) return i;
        return -1;
    }

    /**
     * The versions of a declaration: HIS rows {version, date, transaction, status, lane, user},
     * and CHG rows {version, field, before, after} of what each version changed.
     */
    private DataSet history(int id, DataSet result) {
        List<DataSet> versions = declarations.history(id);
        List<String[]> his = new ArrayList<>();
        List<String[]> chg = new ArrayList<>();
        Map<String, String> before = new LinkedHashMap<>();
        for (int v = 0; v < versions.size(); v++) {
            DataSet keys = versions.get(v).ds("keys");
            DataSet normal = versions.get(v).ds("normal");
            String transaction = text(keys.de("transaction"));
            String date = text(keys.de("date"));
            if (transaction.isEmpty()) {
                transaction = v == 0 ? "Lodged" : "Amended";
                if (v == 0) date = text(normal.getData("IDE.REG.DAT"));
            }
            his.add(new String[] { String.valueOf(v + 1), date, transaction, keys.de("status") == null ? Declarations.statusOf(normal)
                    : text(keys.de("status")), text(normal.getData("PTY.COL.DSC")), text(keys.de("user")) });
            Map<String, String> after = new LinkedHashMap<>();
            flatten(normal, "", after);
            if (v > 0) {
                Set<String> paths = new LinkedHashSet<>(before.keySet());
                paths.addAll(after.keySet());
                for (String p : paths) {
                    String b = before.getOrDefault(p, ""), a = after.getOrDefault(p, "");
                    if (!a.equals(b)) chg.add(new String[] { String.valueOf(v + 1), p, b, a });
                }
            }
            before = after;
        }
        result.add("HIS").tryToSetContent(his);
        result.add("CHG").tryToSetContent(chg);
        return result;
    }

    /** The values of the fields under a data set by path (rows as LIST[rank]); texts, numbers, dates only. */
    private static void flatten(DataSet ds, String path, Map<String, String> out) {
        if (ds instanceof KNumberedSubDataSet) {
            for (SubDocument r : ((KNumberedSubDataSet) ds).getRows())
                flatten(((KNumberedSubDocument) r).normal(), path + "[" + ((KNumberedSubDocument) r).getRank() + "]", out);
            return;
        }
        for (Data d : ds.getChildren()) {
            String p = path.isEmpty() ? d.getName() : path + "." + d.getName();
            if (d instanceof DataSet) flatten((DataSet) d, p, out);
            else if (d.getContent() instanceof String || d.getContent() instanceof Number || d.getContent() instanceof Date
                    || d.getContent() instanceof Boolean) {
                String v = text(d);
                if (!v.isEmpty()) out.put(p, v);
            }
        }
    }

    // ----- final actions
    /**
     * Carries out a final action on the declaration sent: registration (C number), assessment (L
     * number, lane, receipt when nothing is left to pay), lanes, cancellation, examiners, control
     * results, query states; refuses what the declaration's state forbids. Each version keeps the
     * transaction, its date, the user and the status.
     */
    public String prepare(Operation action, Document doc, DataSet sent) throws Exception {
        DataSet normal = sent.ds("normal");
        DataSet keys = sent.ds("keys");
        int id = keys.de("instanceId") == null ? 0 : keys.de("instanceId").getInt(0);
        if (declarations.versions(id) != null) store().adopt(SAD, id, declarations.versions(id));
        boolean registered = !text(normal.getData("IDE.REG.NBR")).isEmpty();
        boolean assessed = !text(normal.getData("IDE.AST.NBR")).isEmpty();
        String status = keys.de("status") == null ? Declarations.statusOf(normal) : text(keys.de("status"));
        switch (action.getID()) {
            case 270: // store
                status = "Stored";
                break;
            case 272: // update
            case 266: // delete
                refuse(registered, "The declaration is registered: it can no longer be " + (action.getID() == 266 ? "deleted" : "modified"));
                break;
            case 276: // validate: registration
            case 273:
                refuse(registered, "The declaration is already registered");
                register(normal);
                status = "Registered";
                break;
            case 281: // assess directly, or assess a stored declaration
            case 259:
            case 278: // assess a registered one
                refuse(assessed, "The declaration is already assessed");
                refuse(action.getID() == 278 && !registered, "The declaration is not registered");
                if (!registered) register(normal);
                status = assess(normal);
                break;
            case 261: // cancel
                refuse(!registered, "Only a registered declaration can be cancelled");
                refuse("Cancelled".equals(status), "The declaration is already cancelled");
                status = "Cancelled";
                break;
            case 298: // clear: green lane and a release order
            case 352:
                refuse(!assessed, "The declaration is not assessed");
                lane(normal, 0);
                // fall through
            case 299: // release order
                refuse(!assessed, "The declaration is not assessed");
                if (text(normal.getData("RLO.NBR")).isEmpty()) normal.getDataField("RLO.NBR").tryToSetContent(next(normal, "RLO.NBR", null));
                break;
            case 286: // re-route to red, yellow, green, blue, query
            case 287:
            case 288:
            case 289:
            case 290:
                refuse(!registered, "The declaration is not registered");
                lane(normal, new int[] { 3, 2, 0, 1, 4 }[action.getID() - 286]);
                assign(sent.ds("ASSIGNMENT"), normal);
                break;
            case 356: // examiner assignment
                assign(sent.ds("MANUAL_ASSIGNMENT") != null ? sent.ds("MANUAL_ASSIGNMENT") : sent.ds("ASSIGNMENT"), normal);
                break;
            case 354: // control results: the sections checked are done now
                for (SubDocument s : ((KNumberedSubDataSet) normal.ds("SEC")).getRows())
                    if (s.de("FLG").getBoolean(false) && text(s.de("DAT")).isEmpty())
                        s.de("DAT").tryToSetContent(AppServer.instance().date());
                break;
            case 382: // the declarant's response to the query (indicator 8: queried and answered)
                refuse(!text(normal.getData("PTY.COL.IND")).matches("[48]"), "The declaration has not been queried");
                normal.getDataField("PTY.COL.IND").tryToSetContent("8");
                normal.getDataField("PTY.COL.DSC").tryToSetContent("Response");
                break;
            case 324: // post-entry amendment
                refuse(!registered, "The declaration is not registered");
                normal.getDataField("IDE.PST.NBR").tryToSetContent(String.valueOf(1 + (int) normal.getDataField("IDE.PST.NBR").getDouble(0)));
                break;
            case 359: // the response accepted: the lane held before the query
                refuse(!"Response".equals(text(normal.getData("PTY.COL.DSC"))), "The query has no response");
                lane(normal, laneBeforeQuery(id));
                break;
            default:
                break;
        }
        int version = store().versionCount(SAD, id) + 1;
        for (String[] k : new String[][] { { "status", status }, { "VER", String.valueOf(version) }, { "transaction", action.getHumanName() },
                { "date", DataField.format(AppServer.instance().date()) }, { "user", Users.currentId() } })
            keys.add(k[0]).tryToSetContent(k[1]);
        return action.getKind();
    }

    private static void refuse(boolean condition, String message) {
        if (condition) throw new IllegalStateException(message);
    }

    private static int year() {
        Calendar c = Calendar.getInstance();
        c.setTime(AppServer.instance().date());
        return c.get(Calendar.YEAR);
    }

    /**
     * The next number of a series at the declaration's office: after the highest one the
     * declarations hold in the path, among those whose date field (null: any) is of this year.
     */
    private String next(DataSet normal, String path, String datePath) {
        int max = 0;
        String office = text(normal.getData("IDE.CUO.COD"));
        for (DataSet res : declarations.all()) {
            DataSet n = res.ds("normal");
            if (!text(n.getData("IDE.CUO.COD")).equalsIgnoreCase(office)) continue;
            if (datePath != null && !text(n.getData(datePath)).endsWith(String.valueOf(year()))) continue;
            try {
                max = Math.max(max, Integer.parseInt(text(n.getData(path))));
            } catch (NumberFormatException e) {
                // not numbered yet
            }
        }
        return String.valueOf(max + 1);
    }

    private void number(DataSet normal, String prefix, String serial) {
        String nbr = next(normal, prefix + ".NBR", prefix + ".DAT");
        normal.getDataField(prefix + ".SER").tryToSetContent(serial);
        normal.getDataField(prefix + ".NBR").tryToSetContent(nbr);
        normal.getDataField(prefix + ".DAT").tryToSetContent(AppServer.instance().date());
    }

    /** Registration: C number of the office and year; the declarant's reference year. */
    private void register(DataSet normal) {
        number(normal, "IDE.REG", "C");
        normal.getDataField("AST.RYR").tryToSetContent(String.valueOf(year()));
        if (text(normal.getData("DEC.REF.YER")).isEmpty()) normal.getDataField("DEC.REF.YER").tryToSetContent(String.valueOf(year()));
    }

    /**
     * Assessment: L number, the lane selected for the declaration, and a receipt when nothing is
     * left to pay or it is paid from an account or at once. Returns the status.
     */
    private String assess(DataSet normal) {
        number(normal, "IDE.AST", "L");
        normal.getDataField("AST.AYR").tryToSetContent(String.valueOf(year()));
        if (text(normal.getData("PTY.COL.IND")).isEmpty()) select(normal);
        boolean paid = normal.getDataField("FIN.AMT.TBP").getDouble(0) == 0 || !text(normal.getData("FIN.ACC")).isEmpty()
                || normal.getData("SSAD.PTF") != null && normal.getDataField("SSAD.PTF").getBoolean(false);
        if (!paid) return "Assessed";
        number(normal, "IDE.RCP", "R");
        return "Paid";
    }

    private static void lane(DataSet normal, int lane) {
        normal.getDataField("PTY.COL.IND").tryToSetContent(String.valueOf(lane));
        normal.getDataField("PTY.COL.DSC").tryToSetContent(LANES[lane]);
    }

    /**
     * Selectivity: the rules of SAD_SEL_TAB (office, flow, tariff prefix, origin; blank: any) that
     * hit an item give the lane (the most severe) and a section each, assigned to the section's
     * first examiner; no hit, the green lane.
     */
    private static void select(DataSet normal) {
        String office = text(normal.getData("IDE.CUO.COD"));
        String flow = tables().get("UN_MOD_TAB").find(new Date(), "MOD_FLW", new String[] { "MOD_COD", "CP1_COD" },
                new Object[] { text(normal.getData("IDE.TYP.SAD")), text(normal.getData("IDE.TYP.PRC")) });
        ReferenceTable t = tables().get("SAD_SEL_TAB");
        int lane = 0;
        KNumberedSubDataSet sec = (KNumberedSubDataSet) normal.ds("SEC");
        Set<String> sections = new LinkedHashSet<>();
        for (SubDocument item : ((KNumberedSubDataSet) normal.ds("ITM")).getRows())
            for (String[] r : t.validRows()) {
                String[] want = { r[t.column("CUO_COD")], r[t.column("FLW")], r[t.column("TAR")], r[t.column("CTY")] };
                String[] have = { office, flow == null ? "" : flow, text(item.de("TAR.HSC.NB1")), text(item.de("GDS.ORG.CTY")) };
                boolean hit = !have[2].isEmpty();
                for (int i = 0; i < want.length; i++) hit &= want[i].isEmpty() || (i == 2 ? have[i].startsWith(want[i]) : want[i].equalsIgnoreCase(have[i]));
                if (!hit) continue;
                lane = Math.max(lane, Integer.parseInt(r[t.column("COL")]));
                if (!sections.add(r[t.column("SEC_COD")])) continue;
                DataSet s = sec.at(sec.countDocuments() + 1).normal();
                s.getDataField("NAM").tryToSetContent(r[t.column("SEC_COD")]);
                s.getDataField("CRI.COD").tryToSetContent(r[t.column("CRI_COD")]);
                s.getDataField("CRI.DOC").tryToSetContent(r[t.column("CRI_DSC")]);
                List<String[]> examiners = sectionRows(office, r[t.column("SEC_COD")]);
                String exa = "No examiner";
                for (String[] e : examiners) if (!"Chief".equalsIgnoreCase(e[6])) { exa = e[5]; break; }
                s.getDataField("EXA.COD").tryToSetContent(exa);
                s.getDataField("EXA.TYP").tryToSetContent("officer");
                s.getDataField("FLG").tryToSetContent(false);
                if (sections.size() == 1) {
                    DataSet a = new DataSet();
                    a.add("SEC").tryToSetContent(r[t.column("SEC_COD")]);
                    a.add("EXA").tryToSetContent(exa);
                    String chief = "No examiner";
                    for (String[] e : examiners) if ("Chief".equalsIgnoreCase(e[6])) { chief = e[5]; break; }
                    a.add("CEX").tryToSetContent(chief);
                    assign(a, normal);
                }
            }
        lane(normal, lane);
    }

    /** The section and examiners assigned (SEC, CEX, EXA), also on the section of that name. */
    private static void assign(DataSet assignment, DataSet normal) {
        if (assignment == null) return;
        for (String k : new String[] { "SEC", "CEX", "EXA" }) normal.getDataField("EXA." + k).tryToSetContent(text(assignment.de(k)));
        for (SubDocument s : ((KNumberedSubDataSet) normal.ds("SEC")).getRows())
            if (text(s.de("NAM")).equalsIgnoreCase(text(assignment.de("SEC")))) s.de("EXA.COD").tryToSetContent(text(assignment.de("EXA")));
    }

    /** The lane of the latest version before the declaration went to the query lane (yellow when none). */
    private int laneBeforeQuery(int id) {
        int lane = 2;
        for (DataSet v : declarations.history(id)) {
            int i = laneIndex(text(v.ds("normal").getData("PTY.COL.DSC")));
            if (i >= 0 && i < 4) lane = i;
        }
        return lane;
    }
}
