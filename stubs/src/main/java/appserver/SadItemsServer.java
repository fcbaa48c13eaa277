/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.search.ResultItem;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Middle events of the declaration's items, previous documents and versions, answered from the
 * declarations the server holds (server/declarations) and those stored since: a previous document
 * with what remains of its items once the stored declarations' write-offs are taken off (2049), the
 * entries written off automatically (7095), the write-offs of a declaration (21724) and the versions
 * of a declaration compared field by field (77777784).
 */
public class SadItemsServer implements MiddleEventHandler {

    static final String SAD = "un.broker.asysad.D_asysad";

    private final Declarations held = new Declarations();

    public DataSet handle(int event, Document doc, DataSet request) throws Exception {
        switch (event) {
            case 2049: {
                DataSet prev = previous(request);
                return prev == null ? null : remaining(prev, own(doc));
            }
            case 7095:
                return entrants(request, own(doc));
            case 21724:
                return writeOffs(request);
            case 77777784:
                return versions(doc);
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    // ----- the declarations

    /** The stored instance the document was loaded from (its write-offs are not counted twice), or null. */
    private static Integer own(Document doc) {
        if (doc == null || doc.getKeys() == null) return null;
        DataSet keys = (DataSet) doc.getKeys().copy();
        for (String p : DocumentStore.keyPaths(SAD))
            keys.add(p).tryToSetContent(doc.getData(p) == null ? null : doc.getData(p).getContent());
        return AppServer.instance().store().instanceId(SAD, keys);
    }

    static String s(DataSet ds, String path) {
        Data d = ds == null ? null : ds.getData(path);
        return d == null ? "" : Declarations.text(d.getContent());
    }

    static BigDecimal n(DataSet ds, String path) {
        String t = s(ds, path).replace(",", "");
        return t.isEmpty() ? BigDecimal.ZERO : new BigDecimal(t);
    }

    /** Sets the field at the dotted path under the data set, adding the data sets on the way. */
    static void put(DataSet at, String path, Object value) {
        String[] p = path.split("\\.");
        for (int i = 0; i < p.length - 1; i++) at = at.seg(p[i]);
        at.add(p[p.length - 1]).tryToSetContent(value);
    }

    /** The year of registration (of IDE.REG.DAT), else the declarant's reference year. */
    static String year(DataSet normal) {
        String d = s(normal, "IDE.REG.DAT");
        return d.length() >= 4 ? d.substring(d.length() - 4) : s(normal, "DEC.REF.YER");
    }

    private static KNumberedSubDataSet rows(DataSet ds, String path) {
        DataSet d = ds == null ? null : ds.ds(path);
        return d instanceof KNumberedSubDataSet ? (KNumberedSubDataSet) d : new KNumberedSubDataSet(path);
    }

    private static DataSet row(KNumberedSubDataSet rows, int rank) {
        return rows.getDocument(rank).ds("normal");
    }

    /**
     * The registered declaration of the request's office, serial, number and year of registration
     * (IDE.CUO.COD, IDE.REG.SER, IDE.REG.NBR, DEC.REF.YER), of the request's consignee or exporter
     * when one is given; null when there is none.
     */
    private DataSet previous(DataSet req) {
        for (DataSet res : held.all()) {
            DataSet n = res.ds("normal");
            boolean match = s(req, "IDE.CUO.COD").equalsIgnoreCase(s(n, "IDE.CUO.COD")) && s(req, "IDE.REG.SER").equalsIgnoreCase(s(n, "IDE.REG.SER"))
                    && !s(req, "IDE.REG.NBR").isEmpty() && s(req, "IDE.REG.NBR").equals(s(n, "IDE.REG.NBR")) && s(req, "DEC.REF.YER").equals(year(n));
            for (String owner : new String[] { "CMP.CON.COD", "CMP.EXP.COD" })
                if (match && !s(req, owner).isEmpty()) match = s(req, owner).equalsIgnoreCase(s(n, owner));
            if (match) return res;
        }
        return null;
    }

    /** Whether a previous-document line (INT row) writes off the declaration. */
    private static boolean writesOff(DataSet line, DataSet normal) {
        return s(line, "IDE.CUO.COD").equalsIgnoreCase(s(normal, "IDE.CUO.COD")) && s(line, "IDE.REG.SER").equalsIgnoreCase(s(normal, "IDE.REG.SER"))
                && s(line, "IDE.REG.NBR").equals(s(normal, "IDE.REG.NBR")) && s(line, "IDE.REG.DAT").equals(year(normal));
    }

    /** Net mass, quantity and packages of an item of the declaration written off by the stored declarations but one. */
    private BigDecimal[] used(DataSet prev, int item, Integer except) {
        BigDecimal[] used = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
        for (DataSet keys : AppServer.instance().store().find(SAD)) {
            Integer id = keys.de("instanceId").getContentInteger();
            if (id == null || id.equals(except)) continue;
            KNumberedSubDataSet lines = rows(AppServer.instance().store().load(SAD, keys).ds("normal"), "INT");
            for (int i = 1; i <= lines.countDocuments(); i++) {
                DataSet line = row(lines, i);
                if (!writesOff(line, prev.ds("normal")) || n(line, "TAR.HSC.ART").intValue() != item) continue;
                used[0] = used[0].add(n(line, "VIT.WGT.NET"));
                used[1] = used[1].add(n(line, "SUP.QTY"));
                used[2] = used[2].add(n(line, "PCK.NBR"));
            }
        }
        return used;
    }

    /** The warehouse's time limit: a date, or a number of days from the registration. */
    private static Date limit(DataSet normal) {
        Data tim = normal.getData("WHS.TIM");
        Object t = tim == null ? null : tim.getContent();
        if (t == null || Declarations.text(t).isEmpty()) return null;
        if (t instanceof Date) return (Date) t;
        if (Declarations.text(t).contains("/")) return (Date) DataField.convert(Declarations.text(t), Date.class);
        Date reg = (Date) DataField.convert(s(normal, "IDE.REG.DAT"), Date.class);
        if (reg == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(reg);
        c.add(Calendar.DAY_OF_MONTH, n(normal, "WHS.TIM").intValue());
        return c.getTime();
    }

    /**
     * The previous document as R_AddPrvDocWO and the write-off checks read it: normal{WHS{COD, TIM},
     * ITM[i]{tariff, procedure, origin, VIT.WGT.NET remaining and NETI initial net mass, PCK.NBR
     * remaining and NBRI initial packages, TAR.SUP[1]{COD, QTY remaining, QTYI initial},
     * WRI.SUP{COD, QTY remaining, QTYI initial}, TAX.LIN[j]{COD, AMT}}}.
     */
    private DataSet remaining(DataSet prev, Integer except) {
        DataSet n = prev.ds("normal");
        DataSet out = new DataSet("RES");
        DataSet normal = out.seg("normal");
        put(normal, "WHS.COD", s(n, "WHS.COD"));
        normal.ds("WHS").add("TIM", Date.class).tryToSetContent(limit(n));
        put(normal, "IDE.TYP.SAD", s(n, "IDE.TYP.SAD"));
        KNumberedSubDataSet items = (KNumberedSubDataSet) normal.addData(new KNumberedSubDataSet("ITM"));
        KNumberedSubDataSet src = rows(n, "ITM");
        for (int r = 1; r <= src.countDocuments(); r++) {
            DataSet it = row(src, r);
            BigDecimal[] used = used(prev, r, except);
            DataSet to = items.at(r).ds("normal");
            for (String f : new String[] { "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.NB5", "TAR.PRC.EXT", "GDS.ORG.CTY", "GDS.DSC" })
                put(to, f, s(it, f));
            put(to, "VIT.WGT.NETI", n(it, "VIT.WGT.NET"));
            put(to, "VIT.WGT.NET", n(it, "VIT.WGT.NET").subtract(used[0]));
            put(to, "PCK.NBRI", n(it, "PCK.NBR").intValue());
            put(to, "PCK.NBR", n(it, "PCK.NBR").subtract(used[2]).intValue());
            KNumberedSubDataSet sup = (KNumberedSubDataSet) to.ds("TAR").addData(new KNumberedSubDataSet("SUP"));
            DataSet unit = rows(it, "TAR.SUP").countDocuments() > 0 ? row(rows(it, "TAR.SUP"), 1) : null;
            DataSet wri = it.ds("WRI") == null ? null : it.ds("WRI").ds("SUP");
            boolean byWri = !s(wri, "COD").isEmpty();
            put(sup.at(1).ds("normal"), "COD", s(unit, "COD"));
            put(sup.at(1).ds("normal"), "QTYI", n(unit, "QTY"));
            put(sup.at(1).ds("normal"), "QTY", n(unit, "QTY").subtract(byWri ? BigDecimal.ZERO : used[1]));
            put(to, "WRI.SUP.COD", s(wri, "COD"));
            put(to, "WRI.SUP.QTYI", n(wri, "QTY"));
            put(to, "WRI.SUP.QTY", n(wri, "QTY").subtract(byWri ? used[1] : BigDecimal.ZERO));
            KNumberedSubDataSet taxes = (KNumberedSubDataSet) to.seg("TAX").addData(new KNumberedSubDataSet("LIN"));
            KNumberedSubDataSet lin = rows(it, "TAX.LIN");
            for (int j = 1; j <= lin.countDocuments(); j++)
                if (!s(row(lin, j), "COD").isEmpty()) {
                    DataSet tax = taxes.at(taxes.countDocuments() + 1).ds("normal");
                    put(tax, "COD", s(row(lin, j), "COD"));
                    put(tax, "AMT", n(row(lin, j), "AMT"));
                }
        }
        return out;
    }

    // ----- entries written off automatically (7095)

    /**
     * For each item of the declaration whose previous procedure is written off by units or entries
     * (WriteOff.ProcWofUnt), the entries of the same commodity, of the same consignee, entered
     * under that procedure and not yet written off, taken oldest first up to the item's net mass:
     * RES the lines, QTY the items whose entries do not suffice {commodity code, mass lacking},
     * ERR a message when no entry was found at all.
     */
    private DataSet entrants(DataSet sad, Integer except) {
        DataSet out = new DataSet("RES");
        ArrayList<HashMap<String, Object>> lines = new ArrayList<>();
        ArrayList<Object[]> lacking = new ArrayList<>();
        KNumberedSubDataSet items = rows(sad, "ITM");
        String units = "," + GlobalConfigUtilities.getProperty("WriteOff.ProcWofUnt", "").replace(" ", "") + ",";
        for (int i = 1; i <= items.countDocuments(); i++) {
            DataSet it = row(items, i);
            String ext = s(it, "TAR.PRC.EXT");
            if (ext.length() != 4 || !units.contains("," + ext.substring(2) + ",")) continue;
            BigDecimal need = n(it, "VIT.WGT.NET");
            for (DataSet res : held.all()) {
                DataSet n = res.ds("normal");
                if (need.signum() <= 0 || !s(n, "CMP.CON.COD").equalsIgnoreCase(s(sad, "CMP.CON.COD"))) continue;
                KNumberedSubDataSet entries = rows(remaining(res, except).ds("normal"), "ITM");
                for (int r = 1; r <= entries.countDocuments() && need.signum() > 0; r++) {
                    DataSet e = row(entries, r);
                    BigDecimal left = n(e, "VIT.WGT.NET");
                    if (!s(e, "TAR.PRC.EXT").startsWith(ext.substring(2)) || !s(e, "TAR.HSC.NB1").equals(s(it, "TAR.HSC.NB1")) || left.signum() <= 0)
                        continue;
                    BigDecimal take = left.min(need);
                    need = need.subtract(take);
                    HashMap<String, Object> line = new HashMap<>();
                    for (String f : new String[] { "TAR.HSC.NB1", "TAR.HSC.NB2", "TAR.HSC.NB5", "GDS.ORG.CTY", "IDE.REG.SER", "IDE.REG.NBR", "IDE.CUO.COD" })
                        line.put(f, f.startsWith("IDE") ? s(n, f) : s(e, f));
                    line.put("TAR.HSC.ART", r);
                    line.put("IDE.REG.DAT", Integer.valueOf(year(n)));
                    line.put("ARC", i);
                    line.put("VIT.WGT.NET", take);
                    line.put("VIP.WGT.NET", left);
                    BigDecimal share = take.divide(left, 5, java.math.RoundingMode.HALF_UP);
                    BigDecimal qty = n(row(rows(e, "TAR.SUP"), 1), "QTY");
                    line.put("SUP.QTY", qty.multiply(share).setScale(3, java.math.RoundingMode.HALF_UP));
                    line.put("SPP.QTY", qty);
                    line.put("PCK.NBR", (int) Math.round(n(e, "PCK.NBR").doubleValue() * share.doubleValue()));
                    line.put("PCP.NBR", n(e, "PCK.NBR").intValue());
                    lines.add(line);
                }
            }
            if (need.signum() > 0) lacking.add(new Object[] { s(it, "TAR.HSC.NB1"), need });
        }
        out.add("RES").tryToSetContent(lines.isEmpty() ? null : lines);
        out.add("QTY").tryToSetContent(lines.isEmpty() ? null : lacking);
        out.add("PRG").tryToSetContent(new ArrayList<Object[]>());
        out.add("ERR").tryToSetContent("");
        return out;
    }

    // ----- write-offs of a declaration (21724)

    /**
     * The lines of the other declarations that write off the declaration of the request (office,
     * serial, number, year of registration), as search results: keys of the declaration that
     * writes off with its type and reference (IDE.TYP, IDE.REF), the item written off (SAD.ITM),
     * and the container, packages and mass written off (EXT).
     */
    private DataSet writeOffs(DataSet req) {
        List<ResultItem> found = new ArrayList<>();
        DataSet prev = new DataSet("normal");
        for (String f : new String[] { "IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT" })
            put(prev, f, s(req, f));
        for (DataSet res : held.all()) {
            DataSet n = res.ds("normal");
            KNumberedSubDataSet lines = rows(n, "INT");
            for (int i = 1; i <= lines.countDocuments(); i++) {
                DataSet line = row(lines, i);
                if (!writesOff(line, prev)) continue;
                DataSet doc = new DataSet("RES");
                DataSet keys = (DataSet) doc.addData(res.ds("keys").copy());
                put(keys, "IDE.TYP", (s(n, "IDE.TYP.SAD") + " " + s(n, "IDE.TYP.PRC")).trim());
                put(keys, "IDE.REF", s(n, "IDE.REG.NBR").isEmpty() ? s(n, "DEC.COD") + " " + s(n, "DEC.REF.YER") + " " + s(n, "DEC.REF.NBR")
                        : s(n, "IDE.CUO.COD") + " " + year(n) + " " + s(n, "IDE.REG.SER") + " " + s(n, "IDE.REG.NBR"));
                DataSet normal = doc.seg("normal");
                put(normal, "SAD.ITM", s(line, "TAR.HSC.ART"));
                int arc = n(line, "ARC").intValue();
                KNumberedSubDataSet its = rows(n, "ITM");
                put(normal, "EXT.CTN", arc >= 1 && arc <= its.countDocuments() ? s(row(its, arc), "GDS.CTN.CT1") : "");
                put(normal, "EXT.NBR", s(line, "PCK.NBR"));
                put(normal, "EXT.WGT", s(line, "VIT.WGT.NET"));
                found.add(new ResultItem(doc, new HashSet<>(List.of("View"))));
            }
        }
        DataSet out = new DataSet("RES");
        out.add("HIS").tryToSetContent(found.toArray(new ResultItem[0]));
        return out;
    }

    // ----- versions of a declaration (77777784)

    /** The versions of the document's declaration, oldest first: stored ones, else held ones. */
    private List<DataSet> versionsOf(Document doc) {
        Integer id = own(doc);
        if (id == null && doc.getKeys() != null) {
            List<String> paths = DocumentStore.keyPaths(SAD);
            Object[] values = new Object[paths.size()];
            for (int i = 0; i < values.length; i++) values[i] = s(doc, paths.get(i));
            DataSet res = held.find(paths.toArray(new String[0]), values, 0);
            if (res != null) id = res.ds("keys").de("instanceId").getContentInteger();
        }
        return id == null ? new ArrayList<>() : held.history(id);
    }

    /** The leaf fields of a data set by path, the numbered lists left out (their rows are compared apart). */
    private static void fields(DataSet ds, String prefix, Map<String, String> out) {
        for (Data d : ds.getChildren()) {
            String path = prefix.isEmpty() ? d.getName() : prefix + "." + d.getName();
            if (d instanceof SubDataSet) continue;
            if (d instanceof DataSet) fields((DataSet) d, path, out);
            else if (!(d.getContent() instanceof byte[]) && !(d.getContent() instanceof Object[]))
                out.put(path, Declarations.text(d.getContent()));
        }
    }

    /** Field by field values of a segment (or of one row) in each version; fields empty in every version are left out. */
    private static LinkedHashMap<String, Object[]> compare(List<DataSet> segments) {
        LinkedHashMap<String, Object[]> out = new LinkedHashMap<>();
        for (int v = 0; v < segments.size(); v++) {
            Map<String, String> values = new LinkedHashMap<>();
            if (segments.get(v) != null) fields(segments.get(v), "", values);
            for (Map.Entry<String, String> f : values.entrySet()) {
                if (f.getValue().isEmpty() && !out.containsKey(f.getKey())) continue;
                out.computeIfAbsent(f.getKey(), k -> new Object[segments.size()]);
                out.get(f.getKey())[v] = f.getValue();
            }
        }
        return out;
    }

    /** The rows of a numbered list of each version compared, by rank. */
    private static LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> compareRows(List<DataSet> owners, String list) {
        LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> out = new LinkedHashMap<>();
        int max = 0;
        for (DataSet o : owners) max = Math.max(max, rows(o, list).countDocuments());
        for (int r = 1; r <= max; r++) {
            List<DataSet> rowOf = new ArrayList<>();
            for (DataSet o : owners) rowOf.add(r <= rows(o, list).countDocuments() ? row(rows(o, list), r) : null);
            LinkedHashMap<String, Object[]> fields = compare(rowOf);
            if (!fields.isEmpty()) out.put(r, fields);
        }
        return out;
    }

    /** Per item, its rows of a list compared. */
    private static LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>> compareItemRows(List<DataSet> normals, String list) {
        LinkedHashMap<Integer, LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>> out = new LinkedHashMap<>();
        int max = 0;
        for (DataSet n : normals) max = Math.max(max, rows(n, "ITM").countDocuments());
        for (int i = 1; i <= max; i++) {
            List<DataSet> itemOf = new ArrayList<>();
            for (DataSet n : normals) itemOf.add(i <= rows(n, "ITM").countDocuments() ? row(rows(n, "ITM"), i) : null);
            LinkedHashMap<Integer, LinkedHashMap<String, Object[]>> r = compareRows(itemOf, list);
            if (!r.isEmpty()) out.put(i, r);
        }
        return out;
    }

    /**
     * VERSIONS_DATA: the zipped comparison of the versions (COLUMNS, GS, ITEM, ITEM-TAX, ITEM-UNITS,
     * GS-CONTAINER, GS-VEHICLE, GS-RELIEF, GS-PREV-DOC, GS-SECTION); DETAILS: one row per version
     * (VERSION, DATE, STATUS, TRANSACTION, OWNER, WHO, SIGNED).
     */
    private DataSet versions(Document doc) throws IOException {
        List<DataSet> versions = versionsOf(doc);
        if (versions.isEmpty()) throw new IllegalStateException("Cannot load declaration history");
        List<DataSet> normals = new ArrayList<>();
        String[] columns = new String[versions.size() + 1];
        columns[0] = "Data Field";
        DataSet out = new DataSet("RES");
        KNumberedSubDataSet details = (KNumberedSubDataSet) out.addData(new KNumberedSubDataSet("DETAILS"));
        for (int v = 0; v < versions.size(); v++) {
            DataSet n = versions.get(v).ds("normal");
            normals.add(n);
            columns[v + 1] = "Version " + (v + 1);
            DataSet d = details.at(v + 1).ds("normal");
            String status = s(versions.get(v).ds("keys"), "status");
            put(d, "VERSION", String.valueOf(v + 1));
            put(d, "DATE", s(n, "IDE.AST.DAT").isEmpty() ? s(n, "IDE.REG.DAT") : s(n, "IDE.AST.DAT"));
            put(d, "STATUS", !status.isEmpty() ? status : !s(n, "IDE.AST.NBR").isEmpty() ? "Assessed" : !s(n, "IDE.REG.NBR").isEmpty() ? "Registered" : "Stored");
            put(d, "TRANSACTION", v == 0 ? "Lodged" : "Amended");
            put(d, "OWNER", s(n, "DEC.COD"));
            put(d, "WHO", s(n, "DEC.NAM"));
            put(d, "SIGNED", s(n, "DEC.REP"));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("COLUMNS", columns);
        List<DataSet> general = new ArrayList<>();
        for (DataSet n : normals) {
            DataSet gs = new DataSet("normal");
            for (Data d : n.getChildren())
                if (!(d instanceof SubDataSet) && !"TEM".equals(d.getName()) && !d.getName().startsWith("SCN") && !"COMPARE".equals(d.getName()))
                    gs.addData(d.copy());
            general.add(gs);
        }
        map.put("GS", compare(general));
        map.put("ITEM", compareRows(normals, "ITM"));
        map.put("ITEM-TAX", compareItemRows(normals, "TAX.LIN"));
        map.put("ITEM-UNITS", compareItemRows(normals, "TAR.SUP"));
        map.put("GS-CONTAINER", compareRows(normals, "CTN"));
        map.put("GS-VEHICLE", compareRows(normals, "VEH"));
        map.put("GS-RELIEF", new LinkedHashMap<Integer, LinkedHashMap<String, Object[]>>());
        map.put("GS-PREV-DOC", compareRows(normals, "INT"));
        map.put("GS-SECTION", compareRows(normals, "SEC"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream o = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
            o.writeObject(map);
        }
        out.add("VERSIONS_DATA").tryToSetContent(bytes.toByteArray());
        return out;
    }
}
