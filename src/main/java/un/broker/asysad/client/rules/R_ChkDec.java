/*
 * Validates the declarant code in DEC/COD through middle event 1033 and fills the declarant name
 * from the reply. The View operation is skipped, and an empty code either returns at once or
 * reopens the name field, depending on whether the code field is enabled. The request carries the
 * language, the code and a date: PTY/WDE if set, otherwise the server date cut to the day. A reply
 * with STA true fills and locks the name, and may replace the consignee or exporter code with the
 * reply's company code after a dialog.
 */
package un.broker.asysad.client.rules;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;
import un.broker.sharedUtils.ServerDate;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ChkDec extends Rule
{
    /**
     * Declaration whose declarant is checked; set only by the constructor.
     */
    private D_asysad sad;

    public R_ChkDec(D_asysad sad)
    {
        this.sad = sad;
    }

    public void apply(KernelEvent e)
    {
        DataField d = sad.ds("DEC").de("COD");
        
        // Viewing never triggers the lookup.
        if("View".equals(d.getDocument().getStartedOperation().getName())){
            return;
        }
        
        DataSet ds = d.getParent();
        // A disabled empty code is left alone; an enabled empty code reopens the name field for
        // manual entry unless .AW.DecNam is "P".
        if (!d.isEnabled()) {
            
            if (d.getContent() == null || d.getContentString().trim().equals("")) {
                return;
            }
        } else {
            
            if (d.getContent() == null || d.getContentString().trim().equals(""))
            {
                ds.de("NAM").setEnabled(true);
                if ("P".equals(GlobalConfigUtilities.getProperty(sad, ".AW.DecNam"))){
                    ds.de("NAM").setEnabled(false);
                }
                return;
            }
        }

        DataSet source = new DataSet();
        source.add("LNG").tryToSetContent(sad.de("LNG").getString("").trim());
        source.add("COD");
        source.de("COD").copyFrom(d);
        source.add("DAT");
        // Formatting to dd/MM/yyyy and parsing back drops the time of day, leaving midnight of the
        // server date.
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        
        // A date already stored in PTY/WDE is sent as is.
        if(sad.ds("PTY").de("WDE").getContent() == null){
            // If the server date cannot be obtained or parsed, the exception is swallowed and DAT
            // stays empty.
            try {
                ServerDate s_date = new ServerDate();
                s_date.initServerDate(sad, e); 
                source.de("DAT").tryToSetContent(formatter.parse(formatter.format(s_date)));
            } catch (Exception e1) {
            }
        } else {
            source.de("DAT").tryToSetContent(sad.ds("PTY").de("WDE").getContent());
        }
            
        TransactionEvent te =  sad.applyMiddleEvent(1033, source);

        // A reply needs no exception and a non-null result; otherwise a generic server error is
        // set on the code field with the event.
        if (te.getException() == null && te.getResult() != null) {
            
            // A reply without NAM means the code is unknown.
            if (te.getResult().de("NAM") == null) {

                setError(d, lng("Declarant code incorrect"));
            } else {

                // A missing or false STA is reported as a suspended declarant.
                if (te.getResult().de("STA") != null && te.getResult().de("STA").getBoolean(false)) {
                    DataSet result = te.getResult();
                    
                    if (!"P".equals(GlobalConfigUtilities.getProperty(sad, ".AW.DecNam"))){
                        ds.de("NAM").tryToSetContent(result.de("NAM").getString(""));
                    } else {
                        ds.de("NAM").tryToSetContent("");
                    }
                    
                    // The filled name is committed as original content and locked against editing.
                    ds.de("NAM").changeOriginalContent();
                    ds.de("NAM").setEnabled(false);
                    
                    // Propagate company values to the declaration depending on flow type
                    if (("false").equals(result.de("FLG").getString(""))&& !("").equals(result.de("CMP").getString(""))) {
                        // Only when FLG is "false" and CMP is non-empty: flow "I" targets the
                        // consignee code, flow "E" the exporter code, and other flows change
                        // nothing.
                        if (("I").equals(sad.ds("PTY").de("FLW").getString(""))){
                            // Because CMP is non-empty here, the condition reduces to "trimmed
                            // current code differs from CMP"; for example consignee "" with CMP
                            // "C1" shows the dialog and sets "C1", while "C1 " is left unchanged.
                            if ((!"".equals(sad.ds("CMP").ds("CON").de("COD").getString(""))  
                            || !result.de("CMP").getString("").equals(sad.ds("CMP").ds("CON").de("COD").getString("")))  
                            && !(sad.ds("CMP").ds("CON").de("COD").getString("").trim()).equals(result.de("CMP").getString(""))) {
                                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Consignee will change"));  
                                sad.ds("CMP").ds("CON").de("COD").setString(result.de("CMP").getString("")); 
                            }
                        } else {
                            if (("E").equals(sad.ds("PTY").de("FLW").getString(""))){
                                if ((!"".equals(sad.ds("CMP").ds("EXP").de("COD").getString("")) 
                                || !result.de("CMP").getString("").equals(sad.ds("CMP").ds("EXP").de("COD").getString("")))  
                                && !(sad.ds("CMP").ds("EXP").de("COD").getString("").trim()).equals(result.de("CMP").getString(""))){
                                    KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Exporter will change"));  
                                    sad.ds("CMP").ds("EXP").de("COD").setString(result.de("CMP").getString("")); 
                                }
                            }
                        }
                    }

                } else {
                    setError(d, lng("Declarant is suspended"));
                }
            }
        } else {
            setError(d, lng("System error: Server exception in rule un.broker.asysad.client.rules.R_ChkDec"), e);
        }
    }


    /**
     * Resolves a message key through the "un.asybrk" message bundle.
     */
    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
