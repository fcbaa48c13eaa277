/*
 * Checks the items' BL references against the manifest named in the header by sending a criteria
 * data set to middle event 3082 and turning the reply into field errors. The operation ID, taken
 * from a PrepareDocumentToSendEvent and 0 otherwise, decides whether to skip, run a full check, or
 * report only the error codes flagged in C_asysad.errorManifestWO2. Before the query the rule may
 * stamp the server year into the declaration and, with SingleBol on, copy the first item's BL to
 * other items. Any reported error consumes the event; for direct assessment a dialog replaces the
 * error window.
 */
package un.broker.asysad.client.rules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * This rule check if a manifest referred in the manifest reference field exists
 */
public class R_ChkBLWriteOff extends Rule
{
    /**
     * Declaration being checked; set only by the constructor.
     */
    private D_asysad doc;

    public R_ChkBLWriteOff(D_asysad doc)
    {
       this.doc = doc;
    }

    public void apply(KernelEvent e)
    {
        if (!"1".equals(GlobalConfigUtilities.getProperty(doc, "Client.AW.Man")))
            return;

        // Stays 0 for events other than PrepareDocumentToSendEvent, and 0 falls through to a full
        // check.
        int op = 0;
        if (e instanceof PrepareDocumentToSendEvent) { 
            PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
            op = ev.getOperation().getID();
        }

        // Do nothing for operation 261 when there is no assessment serial, unless BOL restriction is on
        if (op == 261 && "".equals(doc.ds("IDE").ds("AST").de("SER").getString("").trim()) && !"Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.Bol_Res")))
            return;
        
        //Full check by default
        boolean fullChk = true;
        
        // These operation IDs skip the check entirely.
        if (op == 275 || op == 272 || op == 270)
            return;
        else if (op == 281 || op == 289 || op == 288 || op == 287 || op == 286)
        	return;
        else {
            // These IDs report only error codes whose third column in errorManifestWO2 is "1";
            // Bol_Res "Y" turns the full check back on for them.
            if (op == 274 || op == 273 || op == 276 || op == 271)
                fullChk = false;
            if ("Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.Bol_Res")))
                fullChk = true;
        }

        // For these IDs the declaration year is set from the server date and committed as the
        // field's original content, so the reference built further down uses the current year.
        if (op == 276 || op == 259) {
            ServerDate s_date = new ServerDate();
            s_date.initServerDate(doc, e);
            Calendar cal = Calendar.getInstance();
            cal.setTime(s_date);
            int curYear = cal.get(Calendar.YEAR);
           
            doc.ds("DEC").ds("REF").de("YER").tryToSetContent(curYear);
            doc.ds("DEC").ds("REF").de("YER").changeOriginalContent();
        }
        
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        String manifestRef = doc.ds("IDE").de("MAN").getString("");

        // Without a manifest reference there is nothing to check; any year stamping above has
        // already happened.
        if ("".equals(manifestRef))
            return;

        KNumberedSubDocument itmCln = null;

        // Direct ASSESSMENT operation
        boolean directAsst = false;
        // directAsst replaces field errors with a single dialog box in every failing branch below.
        if (op == 281 || op == 297) { 
            directAsst = true;
        }
        
        boolean singleBol = "Y".equals(GlobalConfigUtilities.getProperty(".AW.ManStd.SingleBol")); 
        // Requires at least one item, because item 1's BL is read as the source for the SingleBol
        // copy.
        String firstBL = itm_sds.at(1).ds("normal").ds("LNK").de("TPT").getContentString();
        
        /*
         * Single Bol true = copy the BL reference of the first item
         * into the BL field of the matching items
         */
       	for (int i = 0; i < itm_sds.countDocuments(); i++) { // For each items
       		// Item 1 also qualifies when its NB1 is set, and then it simply receives its own value
       		// again.
       		itmCln = itm_sds.at(i + 1);
       		// With SingleBol on, an item takes the first item's BL if NB1 is non-empty.
       		if (singleBol 
       				&&( !"".equals(itmCln.ds("TAR").ds("HSC").de("NB1").getString("")))) {
       			  itmCln.ds("normal").ds("LNK").de("TPT").tryToSetContent(firstBL);
       		}
       	}

       	// Collected after the SingleBol copy, so copied references take part in the check.
       	Map bills = AWUtil.getListOfBLs(itm_sds, e);

        //If there is no reference bill
        if (bills.isEmpty())
            return;

        // Criteria carry the manifest, the BL map, office, declaration type and procedure, flow
        // and location for the server-side check.
        DataSet criteria = new DataSet();
        criteria.add("MAN").tryToSetContent(manifestRef);
        criteria.add("BLS").tryToSetContent(bills);
        criteria.add("CUO").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getString(""));
        String fld_cod = doc.ds("IDE").ds("TYP").de("SAD").getString("");
        String fld_gpc = doc.ds("IDE").ds("TYP").de("PRC").getString("");
        criteria.add("SAD").tryToSetContent(fld_cod);
        criteria.add("PRC").tryToSetContent(fld_gpc);

        criteria.add("FLW").tryToSetContent(sadUtil.getSADFlow(doc));

        criteria.add("LOC").tryToSetContent(doc.ds("TPT").de("LOC").getString(""));

        // Reference is office code, year, series and number separated by single spaces, for
        // example "A1 Y S 12".
        String declRef = ""; 
        declRef = doc.ds("IDE").ds("CUO").de("COD").getContentString();
        declRef += " " + doc.ds("DEC").ds("REF").de("YER").getContentString();
        declRef += " " + doc.ds("IDE").ds("REG").de("SER").getContentString();
        declRef += " " + doc.ds("IDE").ds("REG").de("NBR").getContentString();
        criteria.add("REF").tryToSetContent(declRef);

        // TYP 0 marks a declaration without an assessment serial; TYP 1 also copies its office,
        // series, number and year into nested IDE and DEC segments.
        if("".equals(doc.ds("IDE").ds("AST").de("SER").getString("").trim())){
            criteria.add("TYP").tryToSetContent(0);
        } else {
            criteria.add("TYP").tryToSetContent(1);         
            DataSet ide = criteria.seg("IDE");
            DataSet cuo = ide.seg("CUO");
            cuo.add("COD").tryToSetContent(doc.ds("IDE").ds("CUO").de("COD").getContent());
            DataSet reg = ide.seg("REG");
            reg.add("SER").tryToSetContent(doc.ds("IDE").ds("REG").de("SER").getContent());
            reg.add("NBR").tryToSetContent(doc.ds("IDE").ds("REG").de("NBR").getContent());
            DataSet dec = criteria.seg("DEC");
            DataSet ref = dec.seg("REF");
            ref.add("YER").tryToSetContent(doc.ds("DEC").ds("REF").de("YER").getContent());
        }
               
        //We build docSad
        DataSet docSad = new DataSet(); 
        
        // docSad carries only the procedure, declaration type and office code taken from the
        // "normal" view.
        docSad.seg("normal").seg("IDE").seg("TYP").add("PRC");
        docSad.ds("normal").ds("IDE").ds("TYP").de("PRC").copyFrom(doc.ds("normal").ds("IDE").ds("TYP").de("PRC"));
        
        docSad.ds("normal").ds("IDE").ds("TYP").add("SAD");
        docSad.ds("normal").ds("IDE").ds("TYP").de("SAD").copyFrom(doc.ds("normal").ds("IDE").ds("TYP").de("SAD"));

        docSad.ds("normal").ds("IDE").seg("CUO").add("COD");
        docSad.ds("normal").ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("normal").ds("IDE").ds("CUO").de("COD"));
        
        criteria.add("DOC").tryToSetContent(docSad);
        // Registration and assessment years from the AST segment are added under a separate AST
        // segment of the criteria.
        criteria.seg("AST").add("RYR").copyFrom(doc.ds("normal").ds("AST").de("RYR"));
        criteria.ds("AST").add("AYR").copyFrom(doc.ds("normal").ds("AST").de("AYR"));
         
        // The result of the returned TransactionEvent drives every branch below.
        TransactionEvent te = doc.applyMiddleEvent(3082, criteria);
        DataSet err = te.getResult();

        // Reply branches are tested in order: MAN means the manifest was not found, PST means the
        // prior declaration was not found, a null reply or no ERR is a generic problem, and
        // otherwise ERR holds per-BL errors.
        if (err != null && err.de("MAN") != null) {

            if (directAsst) {
                printDirectError();
                e.consume();
                return;
            }
            
            // The error window is hidden while the error is set and the event consumed, then shown
            // again; the same pattern repeats in each branch.
            doc.setErrorWindowVisible(false);
            
            setError(doc.ds("IDE").de("MAN"), lng("Manifest does not exist"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
            e.consume();
            
            doc.setErrorWindowVisible(true);
            return;
        } else if (err != null && err.de("PST") != null) {
        
            if (directAsst) {
                printDirectError();
                e.consume();
                return;
            }
                
            doc.setErrorWindowVisible(false);
            
            setError(doc.ds("IDE").de("MAN"), lng("Declaration before post entry not found in the system, B/L write-off not possible"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
            
            e.consume();
            
            doc.setErrorWindowVisible(true);
            return;
        } else if (err == null || err.de("ERR") == null) {
            
            if (directAsst) {
                printDirectError();
                e.consume();
                return;
            }
            
            doc.setErrorWindowVisible(false);
            
            setError(doc.ds("IDE").de("MAN"), lng("Problem during BLs checking"), KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
            
            e.consume();
            
            doc.setErrorWindowVisible(true);
            return;
            
        } else {
            // ERR holds Object[] rows of error code string, BL reference and an optional extra
            // value; an empty list means no BL was rejected.
            ArrayList errors = (ArrayList) err.de("ERR").getContent();
            if (errors.size() == 0)
                return;
             
            KNumberedSubDocument itm = null;
            boolean atLeastOneError = false;
            
            // We'll have to map in order to identify BLs and type of errors
            for (int i = 0; i < itm_sds.countDocuments(); i++) { // For each itms
                itm = itm_sds.at(i + 1);
                String billRef = itm.ds("normal").ds("LNK").de("TPT").getString("");
                // Returns only the rows for this item's BL, reshaped as an Integer code plus the
                // extra value.
                ArrayList errorsList = containsBLRef(errors, billRef);

                for (int j = 0; j < errorsList.size(); j++) {
                    Object[] errorsTable = (Object[]) errorsList.get(j);
                    int error = ((Integer) errorsTable[0]).intValue();

                    // Code 0 is ignored; other codes index errorManifestWO2, whose column 0 is the
                    // message key, column 1 the field list and column 2 the partial-check flag.
                    if (error == 0) continue;
                    boolean regChk = C_asysad.errorManifestWO2[error][2].equals("1");

                    // In partial mode only codes flagged "1" produce errors.
                    if (fullChk || regChk) {
                        
                        MessageDestination cleanCheck = getMessageDestination(error, itm);

                        // If there is an "on-error-field" in the message, check if there is a match with declaration's criteria
                        if ((error == 9) || (error == 10)){
                            String itemPckCode = itm.ds("PCK").ds("TYP").de("COD").getString("");
                            String errorPckCode = (String)errorsTable[1];

                            if (itemPckCode.equals(errorPckCode)) {
                                atLeastOneError = true;
                                setError(cleanCheck, lng(C_asysad.errorManifestWO2[error][0]) + ", " + billRef, cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                            }
                            
                        } else {
                             // Every other code is reported on each item carrying the BL.
                             atLeastOneError = true; 
                             setError(cleanCheck, lng(C_asysad.errorManifestWO2[error][0]) + ", " + billRef, cleanCheck, KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                        }
                    }
                }
            }
            
            // The event is consumed once, after all items have received their field errors.
            if (atLeastOneError) {
                if (directAsst) {
                    printDirectError();
                    e.consume();
                } else {
                    doc.setErrorWindowVisible(false);
                    e.consume();
                    doc.setErrorWindowVisible(true);
                }
            }
        }
    }

    /**
     * Method which is used to get the concerned fields depending on the error code
     */
    private MessageDestination getMessageDestination(int error, KNumberedSubDocument itmNormal) {
    
        MessageDestination[] md = null;
        // Column 1 holds comma-separated field paths resolved on the item; for example "A,B"
        // yields two destinations combined by getList.
        String fields = C_asysad.errorManifestWO2[error][1];
        String[] fieldsTable = fields.split(",");
        md = new MessageDestination[fieldsTable.length];

        for (int i = 0; i < fieldsTable.length; i++) {
            md[i] = (DataField)itmNormal.findData(fieldsTable[i]);
        }

        return getList(md);
    }

    /**
     * Method which is used to see if a bill is contained in the "errors" (this object is specific)
     */
    private ArrayList containsBLRef(ArrayList errors, String billRef) {
    
        // For example the row {"9","BL1","PK"} with billRef "BL1" becomes {9,"PK"}, a two-element
        // row becomes {code,""}, and rows for other BLs are skipped; a non-numeric code string
        // makes new Integer throw.
        ArrayList resultList = new ArrayList();

        for (int i = 0; i < errors.size(); i++) { // For each errors msg
            Object[] table = (Object[]) errors.get(i);

            if (billRef.equals(table[1])) {
                String errType = (String) table[0];
                resultList.add(new Object[]{new Integer(errType), (table.length == 3 ? (String)table[2] : "")});
            }
        }
        return resultList;
    }

    /**
     * Method to show a dialog box with a message of impossible assessment
     */    
    private void printDirectError(){
        // Shows a dialog on the desktop main window with two localized lines.
        KOptionPane.showMessageDialog(
            DesktopMain.sharedInstance(), 
            lng("Impossible to assess this declaration!") + "\n" + lng("Please retrieve this declaration and check it.")
        );
    }
    
    /**
     * Resolves a message key through the "un.asybrk" message bundle.
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }

}
