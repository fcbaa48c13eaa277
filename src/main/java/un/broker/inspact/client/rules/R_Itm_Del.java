/*
 * Deletes the selected row from one of three tables in the inspection-act screens, chosen by the
 * event ID. Each case finds the visual form by its translated title and takes its currently
 * selected page. It reads the table's selected row and picks the matching sub-data set, storing
 * all of these in fields. Then it calls a delete helper, which asks for confirmation, resets the
 * page's buttons and facets, and removes the sub-document at that row index.
 */
package un.broker.inspact.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.kernel.core.interfaces.DocumentInterface;
import so.swing.KOptionPane;

import un.broker.inspact.D_InspAct;
import un.broker.inspact.client.VD_InspAct;
import un.broker.inspact.client.VP_InspAct;
import un.broker.inspact.client.VP_QueryResp;

public class R_Itm_Del extends Rule
{
    private VD_InspAct vd;
    /**
     * Set by apply just before the delete helper runs. A value of -1 means no row is selected and
     * leads to the "No row selected" message.
     */
    int selectedRow = 0;
    /**
     * The sub-data set whose row is removed: JFRD, JINF or QINF, depending on the event.
     */
    SubDataSet sds = null;
    VisualForm vf;
    /**
     * Filled only for events 1047 and 1048; event 1055 fills vpq instead. Each helper uses only
     * the page field set in the same call.
     */
    VP_InspAct vp;
    VP_QueryResp vpq;

    public R_Itm_Del( VD_InspAct vd )
    {
        this.vd = vd;
    }

    protected void apply( KernelEvent e )
    {
        // Events whose data is not an inspection-act document are ignored, so the cast on the next
        // line cannot fail.
        if( ! (e.getData() instanceof D_InspAct) )
            return;
        
        D_InspAct doc = ((D_InspAct)e.getData());

        switch(e.getID())
        {
        // Fraud table: the row index comes from the page's fraud table and is applied to JFRD.
        case 1047:
            vf = vd.getForm(lng("Inspection Act"));
            vp = (VP_InspAct)vf.getSelectedPage();
            selectedRow = vp.getFraudTable().getSelectedRow();
            sds = (SubDataSet)doc.ds("JFRD");
            deleteFraudItm();
            break;
        // Info table: the row index comes from the info table and is applied to JINF, and it goes
        // through the same helper as the fraud table.
        case 1048:
            vf = vd.getForm(lng("Inspection Act"));
            vp = (VP_InspAct)vf.getSelectedPage();
            selectedRow = vp.getInfoTable().getSelectedRow();
            sds = (SubDataSet)doc.ds("JINF");
            deleteFraudItm();
            break;
        // Query-response table, on the "Query - Response" form, applied to QINF.
        case 1055:
            vf = vd.getForm(lng("Query - Response"));
            vpq = (VP_QueryResp)vf.getSelectedPage();
            selectedRow = vpq.getQueryRespTable().getSelectedRow();
            sds = (SubDataSet)doc.ds("QINF");
            deleteQueryRespItm();
            break;
        default:
            break;
        }
    }

    private void deleteFraudItm(){
        // The selected row is used directly as the sub-data set index, so the table's row order
        // must match the data set's order.
        if (selectedRow>=0){
            int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                    lng("Please confirm the delete!"), "",
                    KOptionPane.OK_CANCEL_OPTION, KOptionPane.PLAIN_MESSAGE);

            // A result of 0 is the OK button of the OK/Cancel dialog; cancelling or closing the
            // dialog leaves the data unchanged.
            if(i==0){
                vp.clearFraudFacets();
                vp.resetEnableFraudButtons(true,true,true,true);
                vp.resetEnableFraudFacets(true,true,false,true,false,true);
                // The facets and buttons are reset before the sub-document at selectedRow is
                // removed from sds.
                sds.deleteDocument((DocumentInterface)sds.getAllAt(selectedRow));
            }

        }else{
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                lng("No row selected"));

        }

    }
    /**
     * Same flow as deleteFraudItm, but it clears the query-response facets and leaves Add and
     * Clear enabled, with Update and Delete disabled.
     */
    private void deleteQueryRespItm(){
        if (selectedRow>=0){
            int i = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                    lng("Please confirm the delete!"), "",
                    KOptionPane.OK_CANCEL_OPTION, KOptionPane.PLAIN_MESSAGE);

            if(i==0){
                vpq.clearQueryRespFacets();
                vpq.enableBtnAdd(true);
                vpq.enableBtnUpd(false);
                vpq.enableBtnClr(true);
                vpq.enableBtnDel(false);
                sds.deleteDocument((DocumentInterface)sds.getAllAt(selectedRow));
            }

        }else{
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                lng("No row selected"));

        }

    }
    
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
