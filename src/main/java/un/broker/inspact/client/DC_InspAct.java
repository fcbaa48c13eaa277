/*
 * Attaches the client-side rules of the inspection act to a D_InspAct, each keyed to a kernel
 * event or an event number, either on the whole document or on single fields reached through ds/de
 * paths. The first initRules needs only the document and carries an inline verification rule that
 * sends the declaration's office and registration keys to the server and checks the reply. The
 * second initRules also takes the visual document and adds input, view, print, item, segment and
 * user-name rules. Both overloads work on the same document, so several rules can end up on one
 * event or field.
 */
package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.ClientDocument;
import so.kernel.client.DesktopMain;
import so.kernel.client.Zoomable;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import so.swing.KOptionPane;

import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.rules.R_AutoReRouteSAD;
import un.broker.inspact.client.rules.R_ChkAuthorisedOffice;
import un.broker.inspact.client.rules.R_ChkDec;
import un.broker.inspact.client.rules.R_ChkKeys;
import un.broker.inspact.client.rules.R_ChkLanguage;
import un.broker.inspact.client.rules.R_ChkSor;
import un.broker.inspact.client.rules.R_CloseDocument;
import un.broker.inspact.client.rules.R_EndOfTransaction;
import un.broker.inspact.client.rules.R_Itm_Del;
import un.broker.inspact.client.rules.R_Itm_New;
import un.broker.inspact.client.rules.R_ManageViewSadEvent;
import un.broker.inspact.client.rules.R_OffencesFormLaunch;
import un.broker.inspact.client.rules.R_SADOperationDone;
import un.broker.inspact.client.rules.R_SADSegFieldDOM;
import un.broker.inspact.client.rules.R_SetUserName;
import un.broker.inspact.client.rules.R_VerifyDocument;
import un.broker.inspact.client.rules.R_VerifyInput;
import un.broker.inspact.client.rules.R_ViewSad;
import un.broker.inspact.client.rules.R_onchangeSegment;

public class DC_InspAct extends ClientDocument implements C_InspAct, Zoomable {

    /**
     * Registers the rules that need only the data document, with no visual document; two different
     * rules are attached to OPERATION_DONE here.
     */
    void initRules(D_InspAct doc) {

        doc.addRule(new R_CloseDocument(doc), KernelEventConstants.DOCUMENT_CLOSED);
        doc.addRule(new R_SADOperationDone(doc), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new R_AutoReRouteSAD(doc), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new R_ChkSor(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_OffencesFormLaunch(doc), new KernelEvent(2580));
        doc.ds("SAD").ds("DEC").de("COD").addRule(new R_ChkDec(doc), KernelEventConstants.DATA_VERIFY);


        // Inline check on DOCUMENT_VERIFY. Every failure path shows a dialog, marks the key fields
        // with the error, consumes the event and returns, so at most one message appears per
        // verification.
        doc.addRule(new Rule() {
            public void apply(KernelEvent event) {


                // The office, declaration code and registration fields are passed to setError as
                // one group, so the error lands on all the key fields together.
                MessageDestination md = getList(new MessageDestination[]{
                    doc.ds("IDE").ds("CUO").de("COD"),
                    doc.ds("SAD").ds("DEC").de("COD"),
                    doc.ds("SAD").ds("REG").de("SER"),
                    doc.ds("SAD").ds("REG").de("NBR"),
                    doc.ds("SAD").ds("REG").de("DAT"),});

                // Only the office and the registration serial, number and date are sent as
                // criteria; the declaration code is in md but not in the request.
                DataSet criteria = new DataSet();
                criteria.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
                criteria.add("SER").tryToSetContent(doc.ds("SAD").ds("REG").de("SER").getContent());
                criteria.add("NBR").tryToSetContent(doc.ds("SAD").ds("REG").de("NBR").getContent());
                criteria.add("DAT").tryToSetContent(doc.ds("SAD").ds("REG").de("DAT").getContent());

                // Transaction 4037 fails the check both when it throws and when it returns no
                // result, for example when the keys match no declaration.
                TransactionEvent te = doc.applyMiddleEvent(4037, criteria);
                if ((te.getException() != null) || (te.getResult() == null)) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error: Check the validity of the queried declaration"), lng("Inspection Act"), KOptionPane.INFORMATION_MESSAGE);
                    setError(md, lng("Error: Check the validity of the queried declaration"), md, event);
                    event.consume();
                    return;
                }

                DataSet result = te.getResult();
                // Missing values default to false and "", so a reply without QUERY_TYPE fails for
                // a declarant and reaches the JINF check for anyone else.
                boolean isDeclarant = result.de("DECLARANT_FLAG").getBoolean(false);
                String colourIndicator = result.de("QUERY_TYPE").getString("");

                // A declarant passes only with query type "4" or "8", compared after trimming, so
                // " 8 " passes and "2" fails. A passing declarant skips both checks below, which
                // require !isDeclarant.
                if (isDeclarant && !(colourIndicator.trim().equals("4") || colourIndicator.trim().equals("8"))) {
                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error: this declaration has not been queried"), lng("Inspection Act"), KOptionPane.INFORMATION_MESSAGE);
                    setError(md, lng("Error: this declaration has not been queried"), md, event);
                    event.consume();
                    return;
                }
                // For a non-declarant with type "4", at least one QINF item must exist and at
                // least one must have empty RSE/INF text. Three items that all hold response text
                // fail; one empty item passes.
                if (!isDeclarant && colourIndicator.trim().equals("4")) {
                    // we need to check if we have an inwards query item. - We can do this by checking if the infomation in the response section is empty

                    KNumberedSubDataSet qry_sds = (KNumberedSubDataSet) doc.ds("QINF");
                    int totalDocuments = qry_sds.countDocuments();
                    if (totalDocuments < 1) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error: 1 or more query items must be added to the inspection act"), lng("Inspection Act"), KOptionPane.INFORMATION_MESSAGE);
                        setError(md, lng("Error: 1 or more query items must be added to the inspection act"), md, event);
                        event.consume();
                        return;
                    }

                    boolean hasOpenQueryItem = false;
                    // QINF documents are addressed from 1 to countDocuments inclusive. The loop
                    // stops at the first item with empty response text.
                    for (int i = 1; i <= totalDocuments; i++) {
                        DataSet qry = qry_sds.getDocument(i);
                        DataSet normal = qry.ds("normal");
                        String rseInfo = normal.ds("RSE").de("INF").getString("");
                        if (rseInfo.equals("")) {
                            hasOpenQueryItem = true;
                            break;
                        }
                    }

                    if (!hasOpenQueryItem) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error: 1 or more query items must be added to the inspection act"), lng("Inspection Act"), KOptionPane.INFORMATION_MESSAGE);
                        setError(md, lng("Error: 1 or more query items must be added to the inspection act"), md, event);
                        event.consume();
                        return;
                    }
                    // Returning here means the JINF check below never applies to query type "4".
                    return;
                }

                // Any other non-declarant case needs at least one JINF entry before the document
                // can be verified.
                if (!isDeclarant) {
                    // Do a check if there is any inspection information, if not then stop the document being verified
                    KNumberedSubDataSet inf_sds = (KNumberedSubDataSet) doc.ds("JINF");
                    int total_jinf = inf_sds.countDocuments();
                    if (total_jinf < 1) {
                        KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Error: 1 or more Inspection Results must be added to the inspection act"), lng("Inspection Act"), KOptionPane.INFORMATION_MESSAGE);
                        setError(md, lng("Error: 1 or more Inspection Results must be added to the inspection act"), md, event);
                        event.consume();
                        return;
                    }
                    return;
                }

            }
        }, KernelEventConstants.DOCUMENT_VERIFY);

    }

    /**
     * Registers the rules that also need the visual document, for the view, print and item-list
     * actions.
     */
    void initRules(D_InspAct doc, VD_InspAct vd) {

        AbstractOperation startedOperation = doc.getStartedOperation();
        if (startedOperation != null) {


            // si c'est une retriever ou hidden new on check les saisies d'entree


            String name = startedOperation.getName();
            // R_VerifyInput is added only when the document was started by one of these three
            // operation names; with no started operation it is not added at all.
            if (name.equals("System Retrieve") || name.equals("Selectivity Retrieve") || name.equals("Hidden New")) {
                doc.addRule(new R_VerifyInput(doc), KernelEventConstants.DOCUMENT_VERIFY);
            }
        }

        doc.addRule(new R_ViewSad(doc), 2526);

        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);



        // One R_ManageViewSadEvent instance serves the declaration code, the reference year and
        // number, the office code and form focus, so any of them triggers the same rule.
        Rule R_ViewSad = new R_ManageViewSadEvent(doc);
        doc.ds("SAD").ds("DEC").de("COD").addRule(R_ViewSad, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("DEC").ds("REF").de("YEA").addRule(R_ViewSad, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("DEC").ds("REF").de("NBR").addRule(R_ViewSad, KernelEventConstants.DATA_VERIFY);
        doc.ds("IDE").ds("CUO").de("COD").addRule(R_ViewSad, KernelEventConstants.DATA_VERIFY);
        doc.addRule(R_ViewSad, KernelEventConstants.GUI_FORM_GAIN_FOCUS);

        // One R_ChkKeys instance checks the registration serial, number, date and the office code.
        // The office code also carries R_ViewSad and R_ChkAuthorisedOffice on DATA_VERIFY, so
        // three rules run there.
        Rule R_ChkKeys = new R_ChkKeys(doc);
        doc.ds("SAD").ds("REG").de("SER").addRule(R_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("REG").de("NBR").addRule(R_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("SAD").ds("REG").de("DAT").addRule(R_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("IDE").ds("CUO").de("COD").addRule(R_ChkKeys, KernelEventConstants.DATA_VERIFY);
        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(), KernelEventConstants.DATA_VERIFY);

        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);

        doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(2525));

        // Item creation and deletion are wired to numbered events, each pair with its own rule
        // instance.
        doc.addRule(new R_Itm_New(vd), 1044);
        doc.addRule(new R_Itm_New(vd), 1045);

        doc.addRule(new R_Itm_Del(vd), 1047);
        doc.addRule(new R_Itm_Del(vd), 1048);

        doc.addRule(new R_VerifyDocument(vd, doc), KernelEventConstants.DOCUMENT_VERIFY);
        // The segment field gets one rule for changes and one for verification; the field and item
        // fields get only verification rules.
        doc.ds("FTMP").de("SEG").addRule(new R_onchangeSegment(doc, vd), KernelEventConstants.DATA_CHANGED);
        doc.ds("FTMP").de("SEG").addRule(new R_SADSegFieldDOM(doc, vd), KernelEventConstants.DATA_VERIFY);
        doc.ds("FTMP").de("FLD").addRule(new R_SADSegFieldDOM(doc, vd), KernelEventConstants.DATA_VERIFY);
        doc.ds("FTMP").de("ITM").addRule(new R_SADSegFieldDOM(doc, vd), KernelEventConstants.DATA_VERIFY);

        // USR is filled from the desktop user name when the rules are registered, ahead of
        // R_SetUserName, which runs at GUI document init.
        doc.de("USR").tryToSetContent(DesktopMain.getUserName());
        doc.addRule(new R_SetUserName(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);

        // More item events go to fresh R_Itm_New and R_Itm_Del instances; 1055 has only a delete
        // rule.
        doc.addRule(new R_Itm_New(vd), 1054);
        doc.addRule(new R_Itm_New(vd), 1056);
        doc.addRule(new R_Itm_Del(vd), 1055);
    }

    /**
     * Looks up the text for a message key under the "un.asyacc" name. It is used for every dialog
     * and error text in the verification rule.
     */
    private static String lng(String key) {
        return IntlObj.createMessage("un.asyacc", key);
    }
}
