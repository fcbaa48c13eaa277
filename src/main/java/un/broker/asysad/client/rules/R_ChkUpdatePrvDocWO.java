/*
 * Validates a declaration's write-offs of earlier documents and derives pro rata taxes from them
 * when the rule fires on a kernel event. apply first reads the items' extended procedure codes to
 * decide whether write-off checks are required. It then checks that the INT rows cover the flagged
 * item, fetches each referenced previous document through a middle event to compare warehouses and
 * owners, and compares the current write-offs with the TEM snapshot through compareHashMaps to
 * test remaining quantities. Each failed check shows a dialog, consumes the event and stops the
 * rule. When every step passes, the difference map goes into TEM/HSM, getItemTaxes accumulates the
 * prorated tax lines in the taxes field, and saveAllTaxes writes them to ATX.
 */
package un.broker.asysad.client.rules;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.WritingOffConfig;
import un.kernel.core.ArefHTCompatible;
import un.kernel.core.VerifierDelegator;

/**
 * Checks the previous documents written off by the declaration and
 * computes the pro rata taxes of the written-off items.
 */
public class R_ChkUpdatePrvDocWO extends Rule {

    /**
     * Declaration the rule both reads and writes: items, INT write-off rows, the TEM snapshot, the
     * HSM difference map and the ATX tax rows.
     */
    private D_asysad doc;
    /**
     * Maps a tax code to its accumulated prorated amount. apply replaces it with an empty map once
     * the early exit is passed, getItemTaxes fills it, and saveAllTaxes writes it out, so the
     * reset must come before the other two.
     */
    HashMap<String, Double> taxes = new HashMap<String, Double>();

    public R_ChkUpdatePrvDocWO(D_asysad doc) {
        this.doc = doc;
    }

    /**
     * Runs the checks in a fixed sequence. Any failure consumes e and returns, and ATX is written
     * only after every check and every previous-document fetch has succeeded.
     */
    protected void apply(KernelEvent e) {
        // Set on the path where the previous procedure is in the ATT out list but not in the
        // proc-out-prv-doc list; it suppresses the missing-item and item/document consistency
        // checks below.
        boolean procATT = false;
        // Previous documents are not checked at the trade response or without an assessment number
        if (!("Retrieve").equals(doc.getStartedOperation().getName())
                && doc.getStartedOperation().getName().equals("Query response")
                || doc.ds("IDE").ds("AST").de("NBR").getContent() == null) {
            // Because && binds tighter than ||, the name test comes down to the operation being
            // named "Query response"; a null assessment number is enough on its own to leave.
            return;
        }
        // TEM/TEM holds the write-offs as they stood before PE; it is the baseline that the INT
        // rows are compared against.
        KNumberedSubDataSet prvDocWOTmp = (KNumberedSubDataSet) doc.ds("TEM").ds("TEM");

        boolean prvDocWOUsed = false;
        // When earlier write-offs exist, the rule goes on even if no check is required, so that
        // their release shows up in the difference map.
        if (prvDocWOTmp != null && prvDocWOTmp.countDocuments() != 0) {
            prvDocWOUsed = true;
        }

        taxes = new HashMap<String, Double>();
        // ITM rows are addressed from 1, hence at(1 + i) in the loop.
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;
        boolean sir = false;
        boolean procOut = false;
        boolean whsTransfert = false;
        WritingOffConfig config = WritingOffConfig.getInstance();
        // we check if we have an excluded declarant.
        String decCode = doc.ds("DEC").de("COD").getString("");
        boolean isAutoListATT = false;
        // An excluded declarant only disables the checks through bCkeckUpdate; the difference and
        // tax steps still run.
        if (config.isInExcludedDeclarants(decCode)) {
            // we have an excluded declarant
            sir = true;
        }
        // Flag becomes true if the protocol is STP.
        boolean stp = false;
        // Holds 1-based item numbers. The loop ends as soon as procOut is set, so it receives at
        // most one number.
        ArrayList<Integer> itemsToBeChecked = new ArrayList<>();
        // With no items, extPrc keeps this length-4 value, so the activity-code lookups still run,
        // using "##".
        String extPrc = "####";
        String prvAct = "";
        String reqAct = "";
        // The loop stops at the first item that sets procOut; after it, extPrc belongs to that
        // item, or to the last item if none matched.
        for (int i = 0; i < itm_sds.countDocuments() && !procOut && !stp; ++i) {
            itm = (KNumberedSubDocument) itm_sds.at(1 + i);
            extPrc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
            // we check if the final procedure and its corresponding previous
            // procedure are valid.
            if (WritingOffConfig.isValidExtProc(extPrc)) {
                // isWhsActCodeServer returns two flags; when both are true the declaration is
                // treated as a warehouse transfer, which switches the per-item warehouse checks
                // further down.
                Object[] bool = sadUtil.isWhsActCodeServer(extPrc, doc);
                if ((Boolean) bool[0] && (Boolean) bool[1]) {
                    whsTransfert = true;
                }
                String prvPrc = WritingOffConfig.getPreviousProcedure(extPrc);
                if (WritingOffConfig.isValidProc(prvPrc)) {
                    // The first branch sets procOut and queues the item for the INT coverage
                    // check; the ATT branch sets procOut and procATT without queuing anything.
                    if (config.isInListPrvDocOut(extPrc)) {
                        // we have a valid final procedure.
                        procOut = true;
                        itemsToBeChecked.add(Integer.valueOf(i + 1));
                    } else if (config.isInListATTOut(prvPrc) && !config.isInListProcOutPrvDoc(prvPrc)) {
                        procOut = true;
                        procATT = true;
                    }
                    if (procOut) {
                        // if we have a valid final procedure,
                        // we check whether we have a protocol STP.
                        String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
                        // STP needs both the transport code "STP" and a declarant in the STP list;
                        // it ends the loop and disables the checks.
                        if (("STP").equals(tpt) && config.isInDeclarantsUsedSTP(decCode)) {
                            stp = true;
                        }
                    }
                    // Only on the ATT path with the automatic ATT list enabled; a true
                    // isAutoListATT later skips the remaining-quantity checks.
                    if (procATT && !stp && config.isListAttAuto()) {
                        String prgCode = itm.ds("normal").ds("TXT").de("RSV").getString("");
                        isAutoListATT = config.isInListProcWofUnt(prvPrc)
                                || WritingOffConfig.isPrgTypeProductDataSheet(doc, prgCode);
                    }
                }
            }
        }

        String x = "";
        // Example: extPrc "4071" looks up "71" in UN_CPP_TAB and "40" in UN_CPR_TAB, both at the
        // PTY/WDE date; only the first ACT_COD value returned is kept.
        if (extPrc.length() == 4) {
            // Activity code of the previous procedure
            x = extPrc.substring(2, 4);
            ArefHTCompatible verifier1 = VerifierDelegator.getVerifier(doc);
            Iterator<?> it1 = verifier1.find("UN_CPP_TAB", (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD",
                    "CPP_COD", x);
            if (it1.hasNext()) {
                String actCod = (String) it1.next();
                if (actCod != null)
                    prvAct = actCod;
            }
            if (it1 != null) verifier1.closeIterator(it1);

            // Activity code of the requested procedure
            x = extPrc.substring(0, 2);
            ArefHTCompatible verifier2 = VerifierDelegator.getVerifier(doc);
            Iterator<?> it2 = verifier2.find("UN_CPR_TAB", (Date) doc.ds("PTY").de("WDE").getContent(), "ACT_COD",
                    "CPR_COD", x);
            if (it2.hasNext()) {
                String actCod = (String) it2.next();
                if (actCod != null)
                    reqAct = actCod;
            }
            if (it2 != null) verifier2.closeIterator(it2);

            boolean bCkeckUpdate = true;
            // bCkeckUpdate stays true only for a final procedure, a declarant not excluded, and no
            // STP.
            if (!procOut || sir || stp) {
                // not a final procedure, an excluded declarant or the STP protocol.
                bCkeckUpdate = false;
            }
            // No earlier write-offs and nothing to check: leave without touching HSM or ATX.
            if (!prvDocWOUsed && !bCkeckUpdate) {
                return;
            }

            // INT holds the current write-off rows; each row's ARC is compared with declaration
            // item numbers.
            KNumberedSubDataSet prvDocWO_sds = (KNumberedSubDataSet) doc.ds("INT");
            if (prvDocWO_sds.countDocuments() == 0 && bCkeckUpdate) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No previous document specified"));
                e.consume();
                return;
            }
            // We check if all the items number in the table match with the items where the previous document is not null
            ArrayList<Integer> missingItems = new ArrayList<>();
            // For each queued item, every INT row is scanned for a matching ARC. Example: item 3
            // queued and ARC values 1 and 2 present give missingItems [3], reported as ",3".
            for (int i = 0; i < itemsToBeChecked.size(); i++) {
                boolean found = false;
                for (int j = 0; j < prvDocWO_sds.countDocuments(); j++) {
                    KNumberedSubDocument prvDocWO = (KNumberedSubDocument) prvDocWO_sds.at(1 + j);
                    if (prvDocWO.ds("normal").de("ARC").getInt(0) == itemsToBeChecked.get(i).intValue())
                        found = true;
                }
                if (!found) {missingItems.add(itemsToBeChecked.get(i));}
            }
            if (missingItems.size() > 0 && !procATT && bCkeckUpdate) {
                String err = "";
                for (int i = 0; i < missingItems.size(); i++) {
                    err = err + "," + missingItems.get(i);
                }
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                        lng("Following items must write-off previous documents") + ": \n" + err);
                e.consume();
                return;
            }
            // The call is skipped on the ATT path but runs before bCkeckUpdate is tested; a false
            // result stops the rule only when checks are enabled.
            if (!procATT && !R_ChkPrvDocWO.checkItemsAndPrvDocs((KNumberedSubDataSet) doc.ds("INT"), (KNumberedSubDataSet) doc.ds("ITM"), doc) && bCkeckUpdate) {
                e.consume();
                return;
            }
            // Both maps use a comma-separated key whose parts 0 to 3 are used below as
            // registration number, series, year and office code. Each value array holds [0] the
            // previous document's item, [1] net weight, [2] package count, [3] supplementary
            // quantity, [14] the declaration item and [18] prdQty.
            HashMap<String, ArrayList<Object[]>> prvDocs = R_ChkPrvDocWO.getPrvDocWOHash(prvDocWO_sds);
            HashMap<String, ArrayList<Object[]>> prvDocsBeforePE = R_ChkPrvDocWO.getPrvDocWOHash((KNumberedSubDataSet) doc.ds("TEM").ds("TEM"));

            // Check the warehouses of all the previous documents
            for (String ref : prvDocs.keySet()) {
                ArrayList<Object[]> items = prvDocs.get(ref);

                // We will look for the previous document based on the ref
                String [] refSplit = ref.split(",");
                // Criteria for the fetch: IDE/REG NBR and SER, IDE/CUO COD and DEC/REF YER, filled
                // from the key parts. Example: key "N,S,Y,O" sets NBR N, SER S, YER Y and COD O.
                DataSet criteria = new DataSet();
                DataSet ide = criteria.seg("IDE");
                DataSet reg = ide.seg("REG");
                DataSet cuo = ide.seg("CUO");
                reg.add("NBR"); reg.add("SER"); cuo.add("COD");
                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                DataSet dec = criteria.seg("DEC");
                DataSet ref_ = dec.seg("REF");
                ref_.add("YER").tryToSetContent(refSplit[2]);

                // Checks the consignee/exporter link in case of owner change
                int sadFlow = sadUtil.getSADFlow(doc);
                if (sadFlow == 1) { // Incoming SAD
                    if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
                        criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
                    } else {
                        criteria.seg("CMP").seg("CON").add("COD").tryToSetContent(doc.ds("CMP").ds("CON").de("COD").getContent());
                    }
                } else if(sadFlow == 0) { // Outgoing SAD
                    if (!doc.ds("LNK").ds("PRV").de("OWN").getString("").equals("")) {
                        criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("LNK").ds("PRV").de("OWN").getContent());
                    } else {
                        criteria.seg("CMP").seg("EXP").add("COD").tryToSetContent(doc.ds("CMP").ds("EXP").de("COD").getContent());
                    }
                }

                // A null result means no document matched the criteria.
                TransactionEvent event = doc.applyMiddleEvent(2049, criteria);
                DataSet prvDoc_ = event.getResult();
                if (prvDoc_==null){
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist")+" :"+ref);
                    e.consume();
                    return;
                }
                DataSet prvDoc = prvDoc_.ds("normal");

                String whsCode = null;
                // A missing WHS segment leaves whsCode null. That is fatal only when either
                // activity code is "07"; otherwise the null value makes the else-if warehouse
                // comparison below skip itself.
                try {
                    whsCode = prvDoc.ds("WHS").de("COD").getString("");
                } catch(NullPointerException n) {
                    if (("07").equals(prvAct) || ("07").equals(reqAct)) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse code not found on the previous document")+" :"+ref);
                        e.consume();
                        return;
                    }
                }
                if (whsCode == null && (("07").equals(prvAct) || ("07").equals(reqAct))) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse code not found on the previous document")+" :"+ref);
                    e.consume();
                    return;
                }

                // decl_itm_nb_ serves only the error messages.
                for (int j = 0; j< items.size(); j++) {
                    Object [] wo = items.get(j);
                    int decl_itm_nb_ = (Integer) wo[14];
                    if (whsTransfert) {
                        // During a transfer the previous warehouse comes from the first
                        // declaration item for every row. It or a previous owner must be given, it
                        // must equal the previous document's warehouse and differ from WHS/COD,
                        // and a given previous owner must differ from the current consignee (flow
                        // 1) or exporter.
                        String prv_whs = itm_sds.at(1).ds("normal").ds("LNK").ds("PRV").de("WHS").getString("");
                        String previousOwner = doc.ds("LNK").ds("PRV").de("OWN").getString("").trim();
                        if ((prv_whs == null || ("").equals(prv_whs)) && previousOwner.equals("")) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse is mandatory during warehouse transfer"));
                            e.consume();
                            return;
                        }
                        if (!prv_whs.equals(whsCode)) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration.")+" "+ lng("Itm.")+" "+decl_itm_nb_+")");
                            e.consume();
                            return;
                        }
                        if (prv_whs.equals(doc.ds("WHS").de("COD").getString(""))) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous warehouse and destination warehouse must be different"));
                            e.consume();
                            return;
                        }
                        String currentOwner = "";
                        if (sadFlow == 1) {
                            currentOwner = doc.ds("CMP").ds("CON").de("COD").getString("").trim();
                        } else {
                            currentOwner = doc.ds("CMP").ds("EXP").de("COD").getString("").trim();
                        }
                        if (!previousOwner.equals("") && currentOwner.equals(previousOwner)) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous Consignee and destination Consignee must be different"));
                            e.consume();
                            return;
                        }
                    } else if (whsCode != null && !("").equals(whsCode) && !whsCode.equals(doc.ds("WHS").de("COD").getString(""))) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Warehouse on previous document is different than warehouse on declaration.")+" "+ lng("(Itm.")+" "+decl_itm_nb_+")");
                        e.consume();
                        return;
                    }
                }
            }

            // Compare write off now and before the PE
            HashMap<String, ArrayList<Object[]>> diff = compareHashMaps(prvDocs, prvDocsBeforePE);

            // Only changed references are fetched again for the remaining-quantity checks.
            for (String ref : diff.keySet()) {

                ArrayList<Object[]> items = diff.get(ref);
                // Look for the previous document based on the ref
                String [] refSplit = ref.split(",");
                DataSet criteria = new DataSet();
                DataSet ide = criteria.seg("IDE");
                DataSet reg = ide.seg("REG");
                DataSet cuo = ide.seg("CUO");
                reg.add("NBR"); reg.add("SER"); cuo.add("COD");
                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                DataSet dec = criteria.seg("DEC");
                DataSet ref_ = dec.seg("REF");
                ref_.add("YER").tryToSetContent(refSplit[2]);
                TransactionEvent event = doc.applyMiddleEvent(2049, criteria);
                DataSet prvDoc_ = event.getResult();
                if (prvDoc_==null){
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist")+" :"+ref);
                    e.consume();
                    return;
                }
                DataSet prvDoc = prvDoc_.ds("normal");
                for (int j = 0; j < items.size(); j++) {
                    Object[] wo = items.get(j);
                    Integer art = (Integer) wo[0];
                    BigDecimal netWeight = (BigDecimal) wo[1];
                    BigDecimal supUnit = (BigDecimal) wo[3];
                    KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
                    // art serves directly as the 1-based index into the previous document's items.
                    KNumberedSubDocument prvDocItm = prvDocItm_sds.at(art);
                    // Example: NET 100 with a diff of 30 leaves 70; a diff of -20 (a release)
                    // gives 120; a diff of 130 gives -30 and fails.
                    BigDecimal resWeight = prvDocItm.ds("VIT").ds("WGT").de("NET").getBigDecimal().subtract(netWeight);
                    BigDecimal resSup = new BigDecimal("0");
                    boolean su = false;
                    DataSet unite_sup = ((KNumberedSubDataSet) prvDocItm.ds("TAR").ds("SUP")).at(1).ds("normal");
                    // Only the first SUP row is read; the supplementary check applies only when
                    // its code is non-empty.
                    if (unite_sup.de("COD") != null && !("").equals(unite_sup.de("COD").getString(""))) {
                        // Il y a une supplementary unit pour cet item
                        resSup = unite_sup.de("QTY").getBigDecimal().subtract(supUnit);
                        su = true;
                    }
                    String ref_with_dash = refSplit[2] + "-" + refSplit[3] + "-" + refSplit[1] + "-" + refSplit[0];
                    // Skipped for the automatic ATT list. Otherwise a negative remainder fails,
                    // weight exhausted with s.u. left fails, and s.u. exhausted with weight left
                    // fails; both zero or both positive pass.
                    if (!isAutoListATT) {
                        if (resWeight.doubleValue() < 0 || resSup.doubleValue() < 0) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document")+": " + ref_with_dash + " " +lng("item") + " " + art + ": "+lng("not enough remaining quantities"));
                            e.consume();
                            return;
                        } else {
                            if (resWeight.doubleValue() == 0 && resSup.doubleValue() > 0) {
                                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document")+": " + ref_with_dash + " " +lng("item") + " " + art + ": "+lng("weight totally written-off, please write-off the s.u."));
                                e.consume();
                                return;

                            }  else {
                                if (su && resSup.doubleValue() == 0 && resWeight.doubleValue() > 0) {
                                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document")+": " + ref_with_dash + " " +lng("item") + " " + art + ": "+lng("s.u. totally written-off, please write-off the weight"));
                                    e.consume();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            // Put the differences in the HSM segment
            doc.ds("TEM").de("HSM").tryToSetContent(diff);

            // In the purpose of the old taxes pro rata calculations

            for (String ref : prvDocs.keySet()) {
                ArrayList<Object[]> items = prvDocs.get(ref);
                // Look for the previous document based on the ref
                String[] refSplit = ref.split(",");
                DataSet criteria = new DataSet();
                DataSet ide = criteria.seg("IDE");
                DataSet reg = ide.seg("REG");
                DataSet cuo = ide.seg("CUO");
                reg.add("NBR");reg.add("SER") ;cuo.add("COD");
                criteria.ds("IDE").ds("REG").de("NBR").tryToSetContent(refSplit[0]);
                criteria.ds("IDE").ds("REG").de("SER").tryToSetContent(refSplit[1]);
                criteria.ds("IDE").ds("CUO").de("COD").tryToSetContent(refSplit[3]);
                DataSet dec = criteria.seg("DEC");
                DataSet ref_ = dec.seg("REF");
                ref_.add("YER").tryToSetContent(refSplit[2]);
                TransactionEvent event = doc.applyMiddleEvent(2049, criteria);
                DataSet prvDoc_ = event.getResult();
                if (prvDoc_==null){
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Previous document does not exist")+" :"+ref);
                    e.consume();
                    return;

                }
                DataSet prvDoc = prvDoc_.ds("normal");

                for (int j = 0; j < items.size(); j++) {
                    Object[] wo = items.get(j);
                    Integer art = (Integer) wo[0]; // The item number in the previous declaration
                    BigDecimal netWeight = (BigDecimal) wo[1]; // The pro rata net weight
                    BigDecimal supUnit = (BigDecimal) wo[3]; // The pro rata supplementary unit
                    KNumberedSubDataSet prvDocItm_sds = (KNumberedSubDataSet) prvDoc.ds("ITM");
                    KNumberedSubDocument prvDocItm = prvDocItm_sds.at(art);

                    // Example: 25 written off of a NETI of 60 gives 0.41666…, rounded up to
                    // 0.41667. A zero NETI makes divide throw ArithmeticException.
                    BigDecimal prorata = netWeight.divide(prvDocItm.ds("VIT").ds("WGT").de("NETI").getBigDecimal(), 5, RoundingMode.UP);

                    // If the item has a supplementary unit, we calculate the prorata on the supplementary unit
                    DataSet unite_sup = ((KNumberedSubDataSet) prvDocItm.ds("TAR").ds("SUP")).at(1).ds("normal");
                    // If an item has a supplementary unit, this will be always the first on the list
                    if (unite_sup.de("COD") != null && !("").equals(unite_sup.de("COD").getString(""))) {
                        // Item's supplementary unit found
                        prorata = supUnit.divide(unite_sup.de("QTYI").getBigDecimal(), 5, RoundingMode.CEILING);

                    }

                    KNumberedSubDataSet sds_prvDoc_ = (KNumberedSubDataSet) prvDocItm.ds("TAX").ds("LIN");
                    getItemTaxes(sds_prvDoc_, prorata.doubleValue());

                }
            }
            // Stores the accumulated pro rata taxes
            saveAllTaxes();
        }
    }

    /**
     * Saves the taxes in the ATX segment.
     *
     */

    public void saveAllTaxes(){
        // ATX rows are addressed from 1, and HashMap iteration order is unspecified, so the order
        // of the tax rows is not fixed.
        KNumberedSubDataSet atx_sds = (KNumberedSubDataSet) doc.ds("ATX");
        int index = 0;
        // insert information.
        for(String ref : taxes.keySet()) {
            ++ index;
            Double amt = taxes.get(ref);
            atx_sds.at(index).ds("normal").de("COD").tryToSetContent(ref);
            atx_sds.at(index).ds("normal").de("AMT").tryToSetContent(amt);
        }
        // clear the rows left over from a previous run.
        for (int i = atx_sds.countDocuments(); i > index; --i) {
            atx_sds.at(i).ds("normal").de("COD").tryToSetContent(null);
            atx_sds.at(i).ds("normal").de("AMT").tryToSetContent(null);
        }

    }

    /**
      * Adds all pro rata taxes of an item to the taxes map
      *
      */
    public void getItemTaxes(KNumberedSubDataSet sds_prvDoc_taxes, double prorata){
        // Each tax line's AMT times prorata is added to its code's total, and a missing AMT counts
        // as 0.0. Example: 200 × 0.25 adds 50, and a later 160 × 0.25 for the same code brings it
        // to 90.
        for (int i = 0; i < sds_prvDoc_taxes.countDocuments(); ++i) {
            DataSet tax = sds_prvDoc_taxes.at(i+1).ds("normal");
            String code = tax.de("COD").getString("");

            double amt = tax.de("AMT").getDouble(0.0) * prorata;
            if (taxes.containsKey(code)) {
                // code already exists
                Double value = taxes.get(code);
                Double result = (Double) (value + amt);
                taxes.put(code, result);
            } else {
                taxes.put(code, amt);
            }
        }
    }

    /**
      * Compares the write-offs before and after PE
      *
      */
    public static HashMap<String, ArrayList<Object[]>> compareHashMaps(HashMap<String, ArrayList<Object[]>> afterPE,
                                                           HashMap<String, ArrayList<Object[]>> beforePE) {
        // References only after PE keep their whole list. References in both go through
        // compareArrayList and are dropped when nothing changed. References only before PE are
        // negated through inverseArrayList, which alters those arrays in place, so beforePE's
        // entries are negated after the call.
        HashMap<String, ArrayList<Object[]>> diff = new HashMap<>();
        ArrayList<Object[]> itemsAfter;
        ArrayList<Object[]> itemsBefore;
        for (String ref : afterPE.keySet()) {
            itemsAfter = afterPE.get(ref);
            if (beforePE.containsKey(ref)) {
                itemsBefore = beforePE.get(ref);
                ArrayList<Object[]> comp = compareArrayList(itemsBefore, itemsAfter);
                if (comp.size()>0) diff.put(ref, comp);
            } else {
                // if the previous documents wasn't there before PE...
                diff.put(ref, itemsAfter);
            }
        }
        for (String ref : beforePE.keySet()) {
            itemsBefore = beforePE.get(ref);
            if (!(afterPE.containsKey(ref))) {
                diff.put(ref, inverseArrayList(itemsBefore));
            }
        }
        return diff;
    }

    /**
      * Computes the item write-off differences between before and after PE
      *
      */
    public static ArrayList<Object[]> compareArrayList(ArrayList<Object[]> before, ArrayList<Object[]> after) {
        ArrayList<Object[]> diff = new ArrayList<>();
        // Rows are paired by [0] and [14]. Example: before 40 kg and 4 packages, after 55 kg and 4
        // packages gives [1] = 15 and [2] = 0, and the row is kept.
        for (int i = 0; i<after.size(); i++) {
            Object[] woAfter = after.get(i);
            Integer art_after = (Integer) woAfter[0];
            Integer arc_after = (Integer) woAfter[14];
            boolean found = false;
            for (int j=0; j <before.size(); j++) {
                Object[] woBefore = before.get(j);
                Integer art_before = (Integer) woBefore[0];
                Integer arc_before = (Integer) woBefore[14];
                if (art_before.intValue() == art_after.intValue() && arc_before.intValue() == arc_after.intValue()) {
                    found = true;
                    // Fresh 19-element array; fields 4 to 17 are copied from the after row. A
                    // change only in [18] is dropped, because the test below ignores it.
                    Object[] woDiff = new Object[19];
                    BigDecimal netWeightAfter = (BigDecimal) woAfter[1];
                    Integer pckNbrAfter = (Integer) woAfter[2];
                    BigDecimal supUnitAfter = (BigDecimal) woAfter[3];
                    BigDecimal netWeightBefore = (BigDecimal) woBefore[1];
                    Integer pckNbrBefore = (Integer) woBefore[2];
                    BigDecimal supUnitBefore = (BigDecimal) woBefore[3];
                    BigDecimal prdQtyAfter = (BigDecimal) woAfter[18];
                    BigDecimal prdQtyBefore = (BigDecimal) woBefore[18];
                    woDiff[0] = art_after;
                    woDiff[1] = netWeightAfter.subtract(netWeightBefore);
                    woDiff[2] = pckNbrAfter - pckNbrBefore;
                    woDiff[3] = supUnitAfter == null ? new BigDecimal("0") : supUnitAfter.subtract(supUnitBefore);
                    woDiff[4] = woAfter[4]; woDiff[5] = woAfter[5];woDiff[6] = woAfter[6]; woDiff[7] = woAfter[7];
                    woDiff[8] = woAfter[8]; woDiff[9] = woAfter[9]; woDiff[10] = woAfter[10]; woDiff[11] = woAfter[11];
                    woDiff[12] = woAfter[12]; woDiff[13] = woAfter[13]; woDiff[14] = woAfter[14];
                    woDiff[15] = woAfter[15]; woDiff[16] = woAfter[16]; woDiff[17] = woAfter[17];
                    woDiff[18] = prdQtyAfter == null ? new BigDecimal("0") : prdQtyAfter.subtract(prdQtyBefore);
                    // diff contains the difference of two equal items for a given previous document, only when not zero.
                    if (netWeightAfter.subtract(netWeightBefore).doubleValue()!=0 || pckNbrAfter - pckNbrBefore!=0 || ((BigDecimal) woDiff[3]).doubleValue() != 0.0) {
                        diff.add(woDiff);
                    }
                }
            }
            // An unmatched after row is added as the same array object, unchanged.
            if (!found) {
                // added
                diff.add(woAfter);
            }
        }
        // items present only before PE are negated
        for (int i = 0; i<before.size(); i++) {
            Object[] woBefore = before.get(i);
            Integer art_before = (Integer) woBefore[0];
            Integer arc_before = (Integer) woBefore[14];
            boolean found = false;
            for (int j=0; j <after.size(); j++) {
                Object[] woAfter = after.get(j);
                Integer art_after = (Integer) woAfter[0];
                Integer arc_after = (Integer) woAfter[14];
                if (art_before.intValue() == art_after.intValue() && arc_before.intValue() == arc_after.intValue()) found = true;
            }
            if (!found) {
                // deleted item
                Object[] woDiff = new Object[19];
                BigDecimal netWeightBefore = (BigDecimal) woBefore[1];
                Integer pckNbrBefore = (Integer) woBefore[2];
                BigDecimal supUnitBefore = (BigDecimal) woBefore[3];
                BigDecimal prdQtyBefore = (BigDecimal) woBefore[18];
                woDiff[0] = art_before;
                woDiff[1] = netWeightBefore.negate();
                woDiff[2] = pckNbrBefore * (-1);
                woDiff[3] = supUnitBefore == null ? new BigDecimal("0") : supUnitBefore.negate();
                woDiff[4] = woBefore[4]; woDiff[5] = woBefore[5];woDiff[6] = woBefore[6]; woDiff[7] = woBefore[7];
                woDiff[8] = woBefore[8]; woDiff[9] = woBefore[9]; woDiff[10] = woBefore[10]; woDiff[11] = woBefore[11];
                woDiff[12] = woBefore[12]; woDiff[13] = woBefore[13]; woDiff[14] = woBefore[14];
                woDiff[15] = woBefore[15]; woDiff[16] = woBefore[16]; woDiff[17] = woBefore[17];
                woDiff[18] = prdQtyBefore == null ? new BigDecimal("0") :  prdQtyBefore.negate();
                diff.add(woDiff);
            }
        }
        return diff;
    }

    /**
      * Negates the written-off quantities of the items.
      *
      */
    public static ArrayList<Object[]> inverseArrayList(ArrayList<Object[]> al) {
        // Negates [1], [2], [3] and [18] in place and returns the same list; a null [3] or [18]
        // becomes 0. Example: 12.5 kg becomes -12.5.
        Object[] wo;
        for (int i =0; i <al.size(); i++) {
            wo = al.get(i);
            BigDecimal netWeight = (BigDecimal) wo[1];
            Integer pckNbr = (Integer) wo[2];
            BigDecimal supUnit= (BigDecimal) wo[3];
            BigDecimal prdQty= (BigDecimal) wo[18];
            wo[1] = netWeight.negate();
            wo[2] = pckNbr * (-1);
            wo[3] = supUnit == null? new BigDecimal("0") : supUnit.negate();
            wo[18] = prdQty == null? new BigDecimal("0") : prdQty.negate();
        }
        return al;
    }

    /**
      * Returns the localized message for the given key.
      *
      */
    public static String lng(String property) {
        // Resolves the key in the "un.asybrk" message bundle through IntlObj.
        return IntlObj.createMessage("un.asybrk", property);
    }
}
