/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.Operation;
import so.kernel.core.SubDocument;
import so.kernel.core.rules.DocumentRead_Item;
import un.broker.inspact.sor.CodeValueBean;
import un.broker.inspact.sor.ItemBean;
import un.broker.inspact.sor.ReferenceBean;
import un.broker.inspact.sor.SadBean;
import un.broker.inspact.sor.TagValueBean;

/**
 * Middle events and final actions of the inspection act, answered from the declarations the server
 * holds, its reference tables, the user's rights and the acts stored so far.
 */
public class InspActServer implements MiddleEventHandler, FinalActionHandler {

    static final String ACT = "un.broker.inspact.D_InspAct";
    private static final String[] REG_KEY = {"IDE.CUO.COD", "IDE.REG.SER", "IDE.REG.NBR", "IDE.REG.DAT"};
    private static final String[] DEC_KEY = {"IDE.CUO.COD", "DEC.COD", "DEC.REF.YER", "DEC.REF.NBR"};

    private final Declarations declarations = new Declarations();

    public DataSet handle(int event, Document doc, DataSet request) throws Exception {
        DataSet result = new DataSet();
        switch (event) {
            case 2574: { // the act of a declaration, if one is stored
                DataSet act = AppServer.instance().store().load(ACT, actKeys(request));
                result.tryToSetContent(new DocumentRead_Item(act == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND,
                        act == null ? null : act.ds("keys")));
                return result;
            }
            case 2576: { // the declaration of a registration key, in a version (latest by default)
                DataSet sad = byRegistration(request.ds("IDE").ds("CUO").de("COD").getContent(), request.ds("SAD").ds("REG"),
                        request.ds("SAD").de("VER") == null ? 0 : request.ds("SAD").de("VER").getInt(0));
                result.tryToSetContent(new DocumentRead_Item(sad == null ? DocumentRead_Item.NOT_FOUND : DocumentRead_Item.FOUND,
                        sad == null ? null : (DataSet) sad.copy()));
                return result;
            }
            case 2577: { // revenue recovered (or refunded) since the declaration was lodged
                DataSet sad = byDeclarant(request.ds("IDE").ds("CUO").de("COD").getContent(), request.ds("SAD").ds("DEC").de("COD").getContent(),
                        request.ds("SAD").ds("DEC").ds("REF").de("YEA").getContent(), request.ds("SAD").ds("DEC").ds("REF").de("NBR").getContent());
                result.add("Err_flg").tryToSetContent(sad == null ? "Declaration does not exist" : "");
                if (sad != null) {
                    double diff = sad.ds("normal").de("AST.TOT").getDouble(0) - declarations.first(sad).ds("normal").de("AST.TOT").getDouble(0);
                    result.seg("SAD").seg("AMT").add("REV").tryToSetContent(Math.max(diff, 0));
                    result.ds("SAD").ds("AMT").add("RFD").tryToSetContent(Math.max(-diff, 0));
                }
                return result;
            }
            case 2578:
                result.add("USR_AUTHORIZED_CUOS").tryToSetContent(Users.offices());
                return result;
            case 2579: { // offence (SOR) state of the declaration
                DataSet sad = byDeclarant(request.de("CUO").getContent(), request.de("DEC").getContent(), request.de("YEA").getContent(),
                        request.de("NBR").getContent());
                if (sad == null) return null;
                String[] offence = offence(sad.ds("normal"));
                result.add("AUTHORIZED").tryToSetContent(!Users.isDeclarant());
                result.add("OFFENCE_ID").tryToSetContent(offence == null ? 0 : Integer.parseInt(offence[0]));
                result.add("SAD_DATA").tryToSetContent(sadBean(sad.ds("normal")));
                return result;
            }
            case 4037: { // who asks, and the declaration's colour (query state)
                DataSet reg = new DataSet();
                for (String k : new String[] {"SER", "NBR", "DAT"}) reg.add(k).tryToSetContent(request.de(k).getContent());
                DataSet sad = byRegistration(request.de("CUO").getContent(), reg, 0);
                if (sad == null) return null;
                result.add("DECLARANT_FLAG").tryToSetContent(Users.isDeclarant());
                result.add("QUERY_TYPE").tryToSetContent(sad.ds("normal").de("PTY.COL.IND").getString(""));
                return result;
            }
            case 8678:
                result.add("DAT").tryToSetContent(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
                return result;
            case 8704: { // where a field of a segment is in the declaration
                Object date = request.de("DAT").getContent();
                String dom = AppServer.instance().tables().get("UN_SADFLD_TAB").find(date instanceof Date ? (Date) date : new Date(), "DOM",
                        new String[] {"SEGMENT_COD", "FIELD_DSC"}, new Object[] {request.de("SEG").getContent(), request.de("FLD").getContent()});
                if (dom == null) return null;
                result.add("DOM").tryToSetContent(dom);
                return result;
            }
            case 5370: { // scanned documents of the declaration sent
                List<String[]> scans = new ArrayList<>();
                Data rows = request == null ? null : request.getData("SCN");
                if (rows instanceof KNumberedSubDataSet)
                    for (SubDocument r : ((KNumberedSubDataSet) rows).getRows())
                        scans.add(new String[] {r.de("SCN.REF").getString(""), r.de("DOC.COD").getString(""), r.de("DOC.NAM").getString("")});
                result.add("SCAN_INFO").tryToSetContent(scans);
                return result;
            }
            default:
                throw new IllegalArgumentException("Middle event " + event);
        }
    }

    /**
     * Before an act is stored: the declaration's colour at inspection, and whether all its
     * selectivity criteria are signed off (the declaration can then be re-routed).
     */
    public String prepare(Operation action, Document doc, DataSet sent) {
        DataSet act = sent.ds("normal");
        DataSet sad = byRegistration(act.de("IDE.CUO.COD").getContent(), act.ds("SAD").ds("REG"), 0);
        if (sad != null) {
            String colour = sad.ds("normal").de("PTY.COL.DSC").getString("");
            if (act.de("SAD.COL").isEmpty()) act.de("SAD.COL").tryToSetContent(colour);
            act.de("SAD.TMP_COL").tryToSetContent(colour);
            Data criteria = sad.ds("normal").getData("SEC");
            boolean signed = criteria instanceof KNumberedSubDataSet && ((KNumberedSubDataSet) criteria).countDocuments() > 0;
            if (signed)
                for (SubDocument c : ((KNumberedSubDataSet) criteria).getRows()) signed &= "1".equals(c.de("FLG").getString(""));
            act.de("TMP.FLG").tryToSetContent(signed);
        }
        return action.getKind();
    }

    private static DataSet actKeys(DataSet request) {
        DataSet keys = new DataSet("keys");
        keys.add("IDE.CUO.COD").tryToSetContent(request.ds("IDE").ds("CUO").de("COD").getContent());
        for (String k : new String[] {"SER", "NBR", "DAT"}) keys.add("SAD.REG." + k).tryToSetContent(request.ds("SAD").ds("REG").de(k).getContent());
        return keys;
    }

    private DataSet byRegistration(Object office, DataSet reg, int version) {
        return declarations.find(REG_KEY, new Object[] {office, reg.de("SER").getContent(), reg.de("NBR").getContent(), reg.de("DAT").getContent()}, version);
    }

    private DataSet byDeclarant(Object office, Object declarant, Object year, Object number) {
        return declarations.find(DEC_KEY, new Object[] {office, declarant, year, number}, 0);
    }

    /** The offence document already registered for the declaration (UN_SOR_TAB row), or null. */
    private static String[] offence(DataSet sad) {
        Tables t = AppServer.instance().tables();
        for (String[] r : t.get("UN_SOR_TAB").validRows()) {
            boolean match = true;
            for (int i = 0; i < DEC_KEY.length; i++) match &= r[4 + i].equalsIgnoreCase(sad.de(DEC_KEY[i]).getString("").trim());
            if (match) return r;
        }
        return null;
    }

    /** What the offence form needs of a declaration. */
    private static SadBean sadBean(DataSet sad) throws Exception {
        String trader = sad.de("IDE.TYP.SAD").getString("").startsWith("IM") ? "CMP.CON" : "CMP.EXP";
        List<ItemBean> items = new ArrayList<>();
        Set<String> bols = new LinkedHashSet<>();
        for (SubDocument i : ((KNumberedSubDataSet) sad.ds("ITM")).getRows()) {
            items.add(new ItemBean(items.size() + 1, new CodeValueBean(i.de("TAR.HSC.NB1").getString(""), i.de("GDS.DS3").getString("")),
                    i.de("GDS.DSC").getString("")));
            if (i.de("LNK.TPT") != null) bols.add(i.de("LNK.TPT").getString(""));
        }
        List<TagValueBean> waybills = new ArrayList<>();
        for (String b : bols) waybills.add(new TagValueBean(b));
        String[] man = sad.de("IDE.MAN") == null ? null : sad.de("IDE.MAN").getString("").trim().split(" ");
        ReferenceBean manifest = man == null ? null
                : new ReferenceBean(sad.de("IDE.CUO.COD").getString(""), new SimpleDateFormat("dd/MM/yyyy").parse(man[0]), man[1]);
        return new SadBean(new CodeValueBean(sad.de("DEC.COD").getString(""), sad.de("DEC.NAM").getString("")),
                new CodeValueBean(sad.de(trader + ".COD").getString(""), sad.de(trader + ".NAM").getString("")), items, manifest,
                waybills.isEmpty() ? null : waybills);
    }
}
