/*
 * Toggles which document operation events are enabled as the user moves between forms and tab
 * pages, and reacts when operation event 1025 or 1027 itself fires. The form-focus and page-focus
 * branches take the document from the event source. The 1025/1027 branch uses the doc and vd
 * fields, so it needs the two-argument constructor. The PTY.PAG field holds the selected tab as a
 * 1-based number: page focus writes it and setSelectedPage reads it back to restore the tab. The
 * 3-items-per-page setting decides whether event 11036 follows the page state.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;
import so.kernel.core.events.client.GUIPageGainFocusEvent;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_ValItm;
import un.broker.asysad.client.VF_asysad;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.broker.asysad.client.VP_ValItm;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * Cette règle active ou désactive l'ajout d'une marchandise selon le nombre
 * de marchandises configuré, gère la page sélectionnée du formulaire ainsi
 * que l'activation de la suppression d'une marchandise.
 */
public class R_ManageItmVisualEvents extends Rule{
    private D_asysad doc;
    private VD_asysad vd;
    /**
     * Set by both constructors from the .AW.DecStd.3ItemsPerPage property; only a value of Y, in
     * any case, turns it on, and a missing property leaves it false.
     */
    private boolean is3ItemsPage = false;

    public R_ManageItmVisualEvents(){
        this.is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
    }

    public R_ManageItmVisualEvents(D_asysad doc,VD_asysad vd){
        this.doc = doc;
        this.vd = vd;
        this.is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
    }
   
    @Override
    public void apply(KernelEvent e) {
        if(e instanceof GUIFormGainFocusEvent){
            GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
            // This local doc, taken from the event, shadows the field for the rest of this branch.
            Document doc = (Document) ev.getSource();
            VisualForm vf = ev.getForm();
            KNumberedSubDataSet lin_sds = (KNumberedSubDataSet) doc.ds("LIN");
             // Operation event 2052 is enabled only while the focused form is a VF_asysad.
             if(vf instanceof VF_asysad)
               doc.setEnabledOperationEvent(2052, true);
             else
               doc.setEnabledOperationEvent(2052, false);
              int itmCount;
            // Item counting applies only when the LIN subdataset is empty and the form is a
            // VF_asysad or VF_ValItm; otherwise the else branch turns off 1025 and 1027.
            if(lin_sds.countDocuments()==0 && ((vf instanceof VF_asysad)||(vf instanceof VF_ValItm))){
            DS_Itm itm = null;
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
            itmCount = itm_sds.countDocuments();
            int itmConfCount=0;
            // A missing Client.AW.DecStd.NbrItm property gives a limit of 99; a present value must
            // be an integer or parseInt throws.
            String nbrItm = GlobalConfigUtilities.getProperty("Client.AW.DecStd.NbrItm");
            if (nbrItm != null){
                itmConfCount = Integer.parseInt(nbrItm);
            }
            else{//default of 99 when "NbrItm" is missing from the config file
              itmConfCount = 99;
            }
            // Event 1025 is disabled once the item count reaches the limit: 99 items against the
            // default 99 disables it, while 98 keeps it enabled.
            if(itmCount >= itmConfCount){
                doc.setEnabledOperationEvent(1025, false);
            }
            else
                doc.setEnabledOperationEvent(1025, true);
              setSelectedPage(doc, vf);
                if(is3ItemsPage){
                    VisualPage vp = vf.getVisualPageAt(vf.getSelectedIndexAtTabbedPane());
                    // Enabled on an item page, or on a VP_ValItm page that is not the first tab; a
                    // VP_Gsg page or any other page type gives false.
                    boolean enabled = vp instanceof VP_Gsg ? false : (vp instanceof VP_Itm ? true: (vp instanceof VP_ValItm ? !vf.getVisualPageAt(0).equals(vp) : false));
                    doc.setEnabledOperationEvent(1027, enabled);
                    doc.setEnabledOperationEvent(11036,enabled);
                }else {
                    doc.setEnabledOperationEvent(11036,false);
                }
            }
            else{
                doc.setEnabledOperationEvent(1025, false);
                doc.setEnabledOperationEvent(1027, false);
                if(is3ItemsPage){
                    doc.setEnabledOperationEvent(11036,false);
                }
                setSelectedPage(doc, vf);
            }
        }
        if (e instanceof GUIPageGainFocusEvent) {
         GUIPageGainFocusEvent ev = (GUIPageGainFocusEvent) e;
         Document doc = (Document) ev.getSource();
         VisualPage vp = ev.getPage();
            if(vp instanceof VP_Itm){
                KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
                // Subdocuments are numbered from 1, so the loop runs from 1 to the count; each
                // item gets R_NatAgreeNew on three fields, R_ExecSuspProc on three and
                // R_WriteOffUnit on four, all run on DATA_VERIFY.
                for (int j = 1; j <= itm_sds.countDocuments(); j++) {
                    DataSet itm = itm_sds.getDocument(j);                    
                    AWUtil.addRule(itm.ds("TAR").ds("PRC").de("NAT"),new R_NatAgreeNew((D_asysad)doc,vd, itm), KernelEventConstants.DATA_VERIFY);                    
                    AWUtil.addRule(itm.ds("LNK").ds("PRV").de("WHS"),new R_NatAgreeNew((D_asysad)doc, vd,itm), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("TAR").ds("HSC").de("NB1"),new R_NatAgreeNew((D_asysad)doc, vd,itm), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("TAR").ds("PRC").de("EXT"),new R_ExecSuspProc((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("TXT").de("RSV"),new R_ExecSuspProc((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("TAR").ds("PRC").de("NAT"),new R_ExecSuspProc((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    
                    AWUtil.addRule(itm.ds("TAR").ds("PRC").de("EXT"),new R_WriteOffUnit((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("WRI").ds("SUP").de("COD"),new R_WriteOffUnit((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("WRI").ds("SUP").de("QTY"),new R_WriteOffUnit((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                    AWUtil.addRule(itm.ds("TXT").de("RSV"),new R_WriteOffUnit((D_asysad)doc, vd), KernelEventConstants.DATA_VERIFY);
                }
            }
        
        
            VisualForm vf = vp.getVisualForm();
            if(vp instanceof VP_Itm && is3ItemsPage){
               ((VP_Itm)vp).crosscheckCompanyInfo();
            }
            boolean enabled = vp instanceof VP_Gsg ? false : (vp instanceof VP_Itm ? true: (vp instanceof VP_ValItm ? !vf.getVisualPageAt(0).equals(vp) : false));
            doc.setEnabledOperationEvent(1027, enabled);
            if (is3ItemsPage) {
                doc.setEnabledOperationEvent(11036, enabled);
            }
            // Stores the tab as a 1-based number so that setSelectedPage can later restore it by
            // subtracting one.
            doc.ds("PTY").de("PAG").setInteger(vf.getSelectedIndexAtTabbedPane() + 1);
            doc.ds("PTY").de("PAG").changeOriginalContent();
        }
        // This branch runs for any event whose ID is 1025 or 1027, independently of the two focus
        // branches above.
        if(e.getID() == 1025  || e.getID() == 1027){
            VisualForm vf = vd.getSelectedForm();
             // Fires an event with ID 19 on the VGS.INV.AMT.FCX field before the item limits are
             // recomputed.
             doc.ds("VGS").ds("INV").ds("AMT").de("FCX").fire(new KernelEvent(doc.ds("VGS").ds("INV").ds("AMT").de("FCX"),19));

             KNumberedSubDataSet lin_sds = (KNumberedSubDataSet) doc.ds("LIN");
             if (lin_sds.countDocuments() == 0 && ((vf instanceof VF_asysad) || (vf instanceof VF_ValItm))) {
            int itmCount;
            DS_Itm itm = null;
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
            itmCount = itm_sds.countDocuments();
            int itmConfCount = Integer.parseInt(DesktopMain.getString(".AW.DecStd.NbrItm"));
            // The limit is shifted by the pending event: with a configured 5, event 1025 compares
            // against 4 and event 1027 against 6. With 4 items and event 1025, the count reaches 4
            // so 1025 is disabled; with 5 items the count exceeds 4 and the event is also
            // consumed.
            itmConfCount = (e.getID() == 1025) ?itmConfCount -1 :itmConfCount + 1;
            if(itmCount >= itmConfCount){
                doc.setEnabledOperationEvent(1025, false);
            }
            else
                doc.setEnabledOperationEvent(1025, true);
                // Event 1027 is re-enabled here whatever the count.
                doc.setEnabledOperationEvent(1027, true);
                  setSelectedPage(doc, vf);
            if(itmCount > itmConfCount)
                e.consume();
            }else{
                doc.setEnabledOperationEvent(1025, false);
                doc.setEnabledOperationEvent(1027, false);
                setSelectedPage(doc, vf);
            }
        }
    }

    /**
     * A stored 0 means no page was recorded and the selection is left alone; otherwise the 1-based
     * value becomes a tab index, and any exception from selecting that tab is ignored.
     */
    private void setSelectedPage(Document doc, VisualForm vf){
        if (doc.ds("PTY").de("PAG").getInt(0) != 0) {
            int index =  doc.ds("PTY").de("PAG").getInt(0) - 1;
            if (index >= 0) {
                try {
                    vf.setSelectedIndexAtTabbedPane(index);
                } catch (Exception wrapEx) {
                }
            }
        }
    }
}
