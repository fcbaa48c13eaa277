/*
 * Checks the containers of a declaration against its items and BLs. apply walks every container,
 * validating it with R_TestContainers and linking it to its item to compare packaging codes. It
 * also groups containers by the item's LNK.TPT code and sums package counts and weights per item
 * number. When TPT.CTF is "true", it requires containers to cover every item and compares the sums
 * with the items' figures. For flow "I", it also reads each BL through a middle event and checks
 * each declared container with checkContainer; collected messages appear in one dialog and the
 * event is consumed.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Ctn;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_TestContainers;
import un.kernel.util.AWUtil;

public class R_CtnChkClient extends Rule {

    /** {@inheritDoc} */
    @Override
    public void apply(KernelEvent e) {

        D_asysad sad = (D_asysad) e.getSource();

        KNumberedSubDataSet ctn_sds = (KNumberedSubDataSet) sad.ds("CTN");
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
        // Counts only non-empty item documents. Container item numbers are later checked against
        // this count, so 1..itm_nbr is the accepted range.
        int itm_nbr = 0;
        for(int j = 1; j <= itm_sds.countDocuments(); j++) {
            if(!itm_sds.getDocument(j).isEmpty()) {
                itm_nbr++;
            }
        }

        DS_Ctn ctn_sds_i = null;
        DS_Itm itm = null;

        // msg collects the text shown in a dialog. bl_ctn maps a BL code to a list of {item
        // number, container id, container type} triples, and nbr_wgt maps an item number to
        // {summed packages, summed weight}.
        String msg = "";
        HashMap bl_ctn = new HashMap();
        HashMap nbr_wgt = new HashMap();

        // Holds the distinct item numbers, as text, that at least one container links to; its size
        // is compared with itm_nbr.
        Set monHashSet = new HashSet();

        for (int i = 0; i < ctn_sds.countDocuments(); i++) {
            // Containers are numbered from 1, hence i+1.
            ctn_sds_i = (DS_Ctn) ctn_sds.at(i+1);

            //check the fields on the container
            String message = R_TestContainers.testContainer(ctn_sds_i.ds("normal").de("IDT"), sad);
            monHashSet.add(ctn_sds_i.ds("normal").ds("ITM").de("NBR").getContentString());
            int itn = ctn_sds_i.ds("normal").ds("ITM").de("NBR").getInt(0);
            if (!message.equalsIgnoreCase("")) {
                msg += lng("Error on container") +" " + ctn_sds_i.ds("normal").de("IDT").getString("") + " (" + lng("item") + " " + itn + ") : " + message + "\n";
            }
            //connect to the items
            if (itn >= 1 && itn <= itm_nbr) {
                itm = (DS_Itm) itm_sds.at(itn);

                if (!ctn_sds_i.ds("normal").ds("PKG").de("TYP").getString("").equals(itm.ds("normal").ds("PCK").ds("TYP").de("COD").getString(""))) {
                    // A packaging mismatch marks the item's code field but neither stops the loop
                    // nor adds to msg.
                    setError(itm.ds("normal").ds("PCK").ds("TYP").de("COD"), lng("Packaging code in item and containers are different"), e);
                }

                // Containers of items that share one BL code land in one list, so that BL is read
                // only once below.
                String bl = itm.ds("LNK").de("TPT").getString("");
                String[] ss = {String.valueOf(itn), ctn_sds_i.ds("normal").de("IDT").getString(""), ctn_sds_i.ds("normal").de("TYP").getString("")};

                if (bl_ctn.containsKey(bl)) {
                    ArrayList ar2 = (ArrayList) bl_ctn.get(bl);
                    ar2.add(ss);
                } else {
                    ArrayList ar = new ArrayList();
                    ar.add(ss);
                    bl_ctn.put(itm.ds("LNK").de("TPT").getString(""), ar);
                }
            } else {
                msg += lng("Error on container") +" " + ctn_sds_i.ds("normal").de("IDT").getString("") + " (" + lng("item") + " " + itn + ") : " + lng("Item does not exist anymore") + "\n";
            }
            //fills the table number/weight
            Integer k = ctn_sds_i.ds("ITM").de("NBR").getInt();
            Double[] v = {ctn_sds_i.ds("normal").ds("PKG").de("NBR").getDouble(0.0), ctn_sds_i.ds("normal").ds("PKG").de("WGT").getDouble(0.0)};
            if (nbr_wgt.containsKey(k)) {
                Double[] old = (Double[]) nbr_wgt.get(k);
                Double[] new_ = {old[0]+v[0], old[1]+v[1]};
                nbr_wgt.remove(k);
                nbr_wgt.put(k, new_);
            } else {
                ArrayList ar = new ArrayList();
                ar.add(v);
                nbr_wgt.put(k, v);
            }
        }

        // This check and the next one run only when TPT.CTF is "true", and each returns right
        // after setError, before any dialog.
        if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim()) && ctn_sds.countDocuments() < 1) {
            setError(sad.ds("TPT").de("CTF"), lng("Please add Container"), e);
            return;
        }

        // For example, three non-empty items with containers linked to items 1, 1 and 2 give a set
        // of size 2, so the check fails.
        if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim()) && monHashSet.size() != itm_nbr) {
            setError(sad.ds("TPT").de("CTF"), lng("Please connect all items to a containers"), e);
            return;
        }

        //if there are some errors : display an error message
        if (!msg.equalsIgnoreCase("")) {
            msg += "\n\n" + lng("Please correct the errors and retry");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), KOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

        //check the table items/weight
        if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim())) {
            // Sums are compared exactly with the item's package count and goods weight, each
            // parsed as a double with "0" for an empty field. For example, item 2 passes against
            // (5, 150) only if it declares exactly 5 packages and a weight of exactly 150.
            Iterator nbrWgtIterator = nbr_wgt.entrySet().iterator();
            while(nbrWgtIterator.hasNext()) {
                Map.Entry nbrWgtEntry = (Map.Entry) nbrWgtIterator.next();
                Integer k = (Integer) nbrWgtEntry.getKey();
                Double[] v = (Double[]) nbrWgtEntry.getValue();
                itm = (DS_Itm) itm_sds.at(k);
                if (Double.parseDouble(itm.ds("PCK").de("NBR").getString("0")) != v[0]) {
                    setError(itm.ds("PCK").de("NBR"), lng("Number of packages in the item") + " " + k + " " + lng("is different than number of packages in the container"), e);
                }
                if (Double.parseDouble(itm.ds("VIT").ds("WGT").de("GRS").getString("0")) != v[1]) {
                    setError(itm.ds("VIT").ds("WGT").de("GRS"), lng("Goods weight in the item") + " " + k + " " + lng("is different than goods weight in the container"), e);
                }
            }
        }

        //check the containers against the BL
        if ("true".equals(sad.ds("TPT").de("CTF").getString("").trim()) && ("I".equals(sad.ds("PTY").de("FLW").getString("").trim()))) {
            Iterator blCtnIterator = bl_ctn.entrySet().iterator();
            while(blCtnIterator.hasNext()) {
                Map.Entry blCtnEntry = (Map.Entry) blCtnIterator.next();
                String blCode = (String) blCtnEntry.getKey();
                ArrayList values = (ArrayList) blCtnEntry.getValue();

                // The manifest reference and IDE.CUO.COD are the same for every group; when either
                // is empty, every group is skipped.
                DataField ide_man = sad.ds("IDE").de("MAN");
                DataField cuo_cod = sad.ds("IDE").ds("CUO").de("COD");

                if (blCode.equals("")) continue;
                if (isEmpty(ide_man)) continue;
                if (isEmpty(cuo_cod)) continue;

                //read the BL from the manifest
                DataSet criteria;
                String man_ref = ide_man.getString("").trim();
                // decodeManifest builds the lookup criteria from the manifest reference and
                // IDE.CUO.COD, and the BL code is then added under IDE.REF.
                criteria = AWUtil.decodeManifest(man_ref, cuo_cod.getString(""));
                // Here and in the two checks below, a BL that cannot be read skips only this
                // group; the other groups and the final dialog still run.
                if (criteria.ds("IDE") != null) {
                    criteria.ds("IDE").add("REF").tryToSetContent(blCode);
                } else {
                    continue;
                }
                TransactionEvent te = sad.applyMiddleEvent(2042, criteria);
                DataSet dest = te.getResult();
                if (dest == null) {
                    continue;
                }
                DocumentRead_Item item = (DocumentRead_Item)dest.getContent();
                if (item == null || item.getType() == 3) {
                    continue;
                }

                SubDataSet ctn_from_bl = (SubDataSet)item.getDataSet();

                String[] tab = null;
                for(int j = 0; j < values.size(); j++) {
                    tab = (String[]) values.get(j);
                    // Triples without a container id are not checked against the BL.
                    if (tab[1] == null || tab[1].equals("")) continue;
                    String message = checkContainer(tab, ctn_from_bl, blCode);
                    if (!message.equalsIgnoreCase("")) {
                        msg += message;
                    }
                }
            }
        }

        //if there are some errors : display an error message
        if (!msg.equalsIgnoreCase("")) {
            msg += "\n\n" + lng("Please correct the errors and retry...");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), msg, lng("Error"), KOptionPane.ERROR_MESSAGE);
            e.consume();
            return;
        }

    }

    /**
     * Checks a declared container against the containers of the BL.
     *
     * @param table item number, container id and container type.
     * @param ctn_from_bl a {@link so.kernel.core.SubDataSet} object.
     * @param bl_ref a {@link java.lang.String} object.
     * @return the error message, or an empty string.
     */
    public String checkContainer(String[] table, SubDataSet ctn_from_bl, String bl_ref) { //tab[0] => itm_nbr, tab[1]=> id container table[2] => type id

        // A triple holds the item number, the declared container id and the declared type. Each
        // entry of the BL's container list holds its container as the first element of normal.CTN,
        // and the first entry whose id matches decides the result: "" when the types match, a type
        // message otherwise. When no entry matches, the "does not exist on the BL" message is
        // returned.
        String itm_nbr = table[0];
        String dec_ctn = table[1];
        String ctn_typ = table[2];

        for(int i = 0; i < ctn_from_bl.countAll(); i++) {
            DataSet bol_ctn__ = (DataSet) ctn_from_bl.getAllAt(i);
            SubDataSet bol_ctn_ = (SubDataSet) bol_ctn__.ds("normal").ds("CTN");
            DataSet bol_ctn = (DataSet) bol_ctn_.getAllAt(0);
            String bol_ctn_content = bol_ctn.ds("normal").de("IDT").getContentString();
            if (dec_ctn.equals(bol_ctn_content)) {
                //Check data
                String bol_ctn_type = bol_ctn.ds("normal").de("TYP").getContentString();
                if ((ctn_typ == null && bol_ctn_type == null) || ctn_typ.equals(bol_ctn_type)) {
                    return "";
                } else {
                    return lng("Container error") + " " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ") : " + lng("Type of container incorrect") + " (" + ctn_typ + " != " + bol_ctn_type + ")\n";
                }
            }
        }

        return lng("Error on container") +" " + dec_ctn + " (" + lng("item") + " " + itm_nbr + ") : " + lng("Container does not exist on the BL") + " " + bl_ref + "\n";
    }

    /**
     * Tells whether the field is null or has no content.
     *
     * @param d a {@link so.kernel.core.DataField} object.
     * @return a boolean.
     */
    public boolean isEmpty(DataField d) {
        // A field counts as empty when it is null, its content is null or its content equals the
        // empty string.
        if (d == null || d.getContent() == null || "".equals(d.getContent())) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the text in the un.asybrk message bundle through IntlObj.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
