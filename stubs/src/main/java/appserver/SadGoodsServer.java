/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import static appserver.SadOperationsServer.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.ht.ReferenceTable;
import so.kernel.core.rules.DocumentRead_Item;
import un.kernel.util.AWUtil;

/**
 * The declaration's goods: the waybills of the manifests (server/documents/un.broker.bol.D_Bol.txt)
 * read by the waybill capture and the vehicle page (3099), their containers (2042) and their
 * write-off by the declaration's items (3082); the user's right to the simplified declaration
 * (5376, table USR_SSAD); the scanned documents a declarant lodged (11117, table SCN_TAB). What a
 * waybill has left is its packages and weight less those written off before (WOF, WOW) and by the
 * registered declarations stored since.
 */
public class SadGoodsServer implements MiddleEventHandler {

    static final String BOL = "un.broker.bol.D_Bol";
    private static final String SAD = "un.broker.asysad.D_asysad";

    public DataSet handle(int event, Document doc, DataSet request) {
        DataSet result = new DataSet();
        switch (event) {
            case 3099: { // a waybill of a manifest, as the declaration reads it
                DataSet bol = waybill(request.ds("IDE"));
                result.tryToSetContent(new DocumentRead_Item(bol == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND,
                        bol == null ? null : asDeclarationReadsIt(bol, doc)));
                return result;
            }
            case 2042: { // the containers of a waybill, one record per container
                DataSet bol = waybill(request.ds("IDE"));
                KNumberedSubDataSet records = new KNumberedSubDataSet("CTN");
                for (SubDocument c : rows(bol, "CTN")) {
                    DataSet ctn = ((KNumberedSubDataSet) records.at(records.countDocuments() + 1).normal().addData(new KNumberedSubDataSet("CTN")))
                            .at(1).normal();
                    for (String f : new String[] {"IDT", "TYP", "PCK", "PKC", "WGT", "DSC"}) ctn.add(f).tryToSetContent(text(c.getData(f)));
                }
                result.tryToSetContent(new DocumentRead_Item(bol == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND, records));
                return result;
            }
            case 3082:
                return writeOff(request, doc, result);
            case 5376: { // may the user lodge simplified declarations, and for which declarant
                String[] row = AppServer.instance().tables().row("USR_SSAD", "USR_COD", request.getContent());
                result.add("Owner declarant").tryToSetContent(row == null ? "" : row[3]);
                result.add("PERMIT_SSAD").tryToSetContent(row == null ? "" : row[4]);
                return result;
            }
            case 11117:
                return scan(request, result);
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /** The waybill of the manifest (IDE.CUO, YER, NBR) by its reference IDE.REF, or null. */
    static DataSet waybill(DataSet ide) {
        if (ide == null) return null;
        for (DataSet res : DataDocuments.all(BOL)) {
            DataSet b = res.ds("normal");
            if (manifest(ide).equals(text(b.de("MAN"))) && text(ide.de("CUO")).equalsIgnoreCase(text(b.de("CUO")))
                    && text(ide.de("REF")).equalsIgnoreCase(text(b.de("REF")))) return b;
        }
        return null;
    }

    private static String manifest(DataSet ide) {
        return ide == null ? "" : text(ide.de("YER")) + "/" + text(ide.de("NBR"));
    }

    private static double number(DataSet ds, String name) {
        String t = text(ds.getData(name));
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    private static List<SubDocument> rows(DataSet ds, String list) {
        Data rows = ds == null ? null : ds.getData(list);
        return rows instanceof KNumberedSubDataSet ? ((KNumberedSubDataSet) rows).getRows() : new ArrayList<>();
    }

    /**
     * Packages and weight of the waybill written off: before (WOF, WOW) and by the items of the
     * registered declarations stored since that name it, but the asking one.
     */
    private static double[] writtenOff(DataSet bol, Document asking) {
        double[] out = {number(bol, "WOF"), number(bol, "WOW")};
        Object self = asking == null || asking.getKeys() == null ? null : asking.getKeys().de("instanceId").getContent();
        for (DataSet keys : AppServer.instance().store().find(SAD)) {
            if (java.util.Objects.equals(keys.de("instanceId").getContent(), self)) continue;
            DataSet sad = AppServer.instance().store().load(SAD, keys).ds("normal");
            if (text(sad.getData("IDE.REG.NBR")).isEmpty()
                    || !text(bol.de("MAN")).equals(manifest(AWUtil.decodeManifest(text(sad.getData("IDE.MAN")), text(bol.de("CUO"))).ds("IDE")))) continue;
            for (SubDocument itm : rows(sad, "ITM"))
                if (text(bol.de("REF")).equalsIgnoreCase(text(itm.getData("LNK.TPT")))) {
                    out[0] += number(itm, "PCK.NBR");
                    out[1] += number(itm, "VIT.WGT.GRS");
                }
        }
        return out;
    }

    /**
     * The waybill as the declaration's rules read it: BOL, GEN.TPT, IDE.CUO, its lines LIN (split
     * waybill) and its vehicles VEH. BOL.OPE holds what is left to write off.
     */
    private static DataSet asDeclarationReadsIt(DataSet bol, Document asking) {
        DataSet out = new DataSet("BOL");
        double[] off = writtenOff(bol, asking);
        String[] con = text(bol.de("CON")).split(", ", 2);
        String[] exp = text(bol.de("EXP")).split(", ", 2);
        Object[] fields = {"BOL.TVE", rows(bol, "VEH").size(), "BOL.CTN", rows(bol, "CTN").size(), "BOL.SPL", rows(bol, "LIN").isEmpty() ? 0 : 1,
                "BOL.CON.COD", "", "BOL.CON.NAM", con[0], "BOL.CON.ADD", con.length > 1 ? con[1] : "", "BOL.EXP.NAM", exp[0],
                "BOL.EXP.ADD", exp.length > 1 ? exp[1] : "", "BOL.OPE.PKA", number(bol, "PCK") - off[0], "BOL.OPE.WGA",
                number(bol, "WGT") - off[1], "BOL.OPE.LOC.COD", text(bol.de("LOC")), "BOL.PCK.COD", text(bol.de("PKC")), "BOL.MRK.DSC",
                text(bol.de("MRK")), "BOL.LOD.COD", text(bol.de("LOD")), "BOL.TYP.COD", text(bol.de("TYP")), "BOL.NAT", text(bol.de("NAT")),
                "BOL.CUS.VAL", text(bol.de("VAL")), "BOL.CUS.CUR", text(bol.de("CUR")), "BOL.GDS.DSC", text(bol.de("DSC")), "BOL.TPT.VAL", "",
                "BOL.TPT.CUR", "", "BOL.INS.VAL", "", "BOL.INS.CUR", "", "GEN.TPT.NAM", text(bol.de("TPT")), "GEN.TPT.NAT.COD",
                text(bol.de("TNA")), "GEN.TPT.MOT.COD", "", "IDE.CUO.COD", text(bol.de("CUO"))};
        for (int i = 0; i < fields.length; i += 2) SadItemsServer.put(out, (String) fields[i], fields[i + 1]);
        KNumberedSubDataSet lines = (KNumberedSubDataSet) out.addData(new KNumberedSubDataSet("LIN"));
        for (SubDocument l : rows(bol, "LIN")) {
            DataSet line = lines.at(lines.countDocuments() + 1).normal();
            for (String[] f : new String[][] {{"PCK.COD", "PKC"}, {"OPE.PKA", "PCK"}, {"OPE.WGA", "WGT"}, {"MRK.DSC", "MRK"}, {"GDS.DSC", "DSC"}})
                SadItemsServer.put(line, f[0], text(l.getData(f[1])));
        }
        KNumberedSubDataSet vehicles = (KNumberedSubDataSet) out.addData(new KNumberedSubDataSet("VEH"));
        for (SubDocument v : rows(bol, "VEH")) {
            DataSet vehicle = vehicles.at(vehicles.countDocuments() + 1).normal();
            for (String f : new String[] {"CHA", "BRD", "MOD"}) vehicle.add(f).tryToSetContent(text(v.getData(f)));
        }
        return out;
    }

    /**
     * The write-off of the declaration's bills of lading (BLS: per bill, {item, package type,
     * packages, gross weight} per item) on the manifest MAN at office CUO: MAN in the answer when
     * the manifest is unknown, else ERR, {code, bill[, package type]} per fault (codes of
     * C_asysad.errorManifestWO2).
     */
    @SuppressWarnings("unchecked")
    private static DataSet writeOff(DataSet request, Document doc, DataSet result) {
        String office = request.de("CUO").getString("");
        DataSet criteria = AWUtil.decodeManifest(request.de("MAN").getString(""), office);
        boolean known = false;
        if (criteria.ds("IDE") != null)
            for (DataSet res : DataDocuments.all(BOL)) known |= manifest(criteria.ds("IDE")).equals(text(res.ds("normal").de("MAN")));
        if (!known) {
            result.add("MAN").tryToSetContent(request.de("MAN").getContent());
            return result;
        }
        ArrayList<Object[]> errors = new ArrayList<>();
        for (Map.Entry<String, ArrayList<String[]>> bill : ((Map<String, ArrayList<String[]>>) request.de("BLS").getContent()).entrySet()) {
            criteria.ds("IDE").add("REF").tryToSetContent(bill.getKey());
            DataSet bol = waybill(criteria.ds("IDE"));
            if (bol == null) {
                criteria.ds("IDE").de("CUO").tryToSetContent("");
                boolean elsewhere = false;
                for (DataSet res : DataDocuments.all(BOL))
                    elsewhere |= bill.getKey().equalsIgnoreCase(text(res.ds("normal").de("REF")))
                            && manifest(criteria.ds("IDE")).equals(text(res.ds("normal").de("MAN")));
                criteria.ds("IDE").de("CUO").tryToSetContent(office);
                errors.add(new Object[] {elsewhere ? "3" : "1", bill.getKey()});
                continue;
            }
            DataSet left = asDeclarationReadsIt(bol, doc).ds("BOL").ds("OPE");
            double packages = 0, weight = 0;
            for (String[] itm : bill.getValue()) {
                packages += itm[2].isEmpty() ? 0 : Double.parseDouble(itm[2]);
                weight += itm[3].isEmpty() ? 0 : Double.parseDouble(itm[3]);
                if (!text(bol.de("PKC")).isEmpty() && !text(bol.de("PKC")).equalsIgnoreCase(itm[1]))
                    errors.add(new Object[] {"9", bill.getKey(), itm[1]});
            }
            if (left.de("PKA").getDouble(0) <= 0) errors.add(new Object[] {"2", bill.getKey()});
            else if (packages > left.de("PKA").getDouble(0)) errors.add(new Object[] {"5", bill.getKey()});
            if (left.de("PKA").getDouble(0) > 0 && weight > left.de("WGA").getDouble(0)) errors.add(new Object[] {"6", bill.getKey()});
        }
        result.add("ERR").tryToSetContent(errors);
        return result;
    }

    /**
     * The scanned document a declarant lodged (SCN.DEC, COD when given, REF, DAT) that the
     * declaration may use: not linked to another declaration than TARGET_INSTANCE_ID. instanceId
     * is null when there is none; DOC.COD, DOC.NAM and OWN describe it.
     */
    private static DataSet scan(DataSet request, DataSet result) {
        DataSet scn = request.ds("SCN");
        ReferenceTable t = AppServer.instance().tables().get("SCN_TAB");
        String target = text(request.de("TARGET_INSTANCE_ID"));
        result.add("instanceId", Integer.class);
        result.seg("DOC").add("COD");
        result.ds("DOC").add("NAM");
        result.add("OWN");
        for (String[] r : t.validRows()) {
            String linked = r[t.column("SAD_ID")];
            if (!r[t.column("DEC_COD")].equalsIgnoreCase(text(scn.de("DEC"))) || !r[t.column("SCN_REF")].equalsIgnoreCase(text(scn.de("REF")))
                    || !r[t.column("SCN_DAT")].equals(text(scn.de("DAT")))
                    || !text(scn.de("COD")).isEmpty() && !r[t.column("DOC_COD")].equals(text(scn.de("COD")))
                    || !linked.isEmpty() && !linked.equals(target)) continue;
            result.de("instanceId").tryToSetContent(Integer.valueOf(r[0]));
            result.ds("DOC").de("COD").tryToSetContent(r[t.column("DOC_COD")]);
            result.ds("DOC").de("NAM").tryToSetContent(r[t.column("DOC_NAM")]);
            result.de("OWN").tryToSetContent(r[t.column("OWN")]);
            break;
        }
        return result;
    }
}
