package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VP_Asn;
import un.broker.asysad.client.VP_Gsg;
import un.broker.asysad.client.VP_Itm;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Switches the total labels of the S.A.D. form pages according to how many coded tax lines each
 * item has, then reinitialises the tax array of the first Asmt. Notice page. Item 1 is handled on
 * the first tab when it is a VP_Gsg. Later items are spread over VP_Itm pages holding either one
 * item or DS_Itm.getNbrOfItemsInPage items, depending on the 3-items-per-page setting.
 */
public class R_ManageTotalLabel extends Rule {

    D_asysad doc;
    VD_asysad vd;
    /**
     * A label switches to its alternate form only when an item has more than 8 coded tax lines.
     */
    private static int MAXTAX = 8;
    /**
     * True unless .AW.DecStd.3ItemsPerPage is Y in any case; a missing property counts as one item
     * per page.
     */
    boolean isOneItemPage = !"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));

    public R_ManageTotalLabel(D_asysad doc,VD_asysad vd){
        this.doc=doc;
        this.vd=vd;
    }

    @Override
     public void apply(KernelEvent e) {
            if(doc==null)
                   return;
            VisualForm vf = vd.getFormAtTabbedPane(lng("S.A.D."));
            VisualPage vp = null;
            vf.countPagesAtTabbedPane();
            DS_Itm itm = null;
            // Number of item slots per VP_Itm page.
            int max = isOneItemPage ?  1: DS_Itm.getNbrOfItemsInPage() ;
            KNumberedSubDataSet res_tax_sds;
            int count;
            int pagIndex ;
            int pos = 0;
            if(((KNumberedSubDataSet)doc.ds("ITM")).countDocuments()>0){
                itm = (DS_Itm) ((KNumberedSubDataSet)doc.ds("ITM")).at(1);
                res_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
                count = countTax(res_tax_sds);
                vp = vf.getPageAtTabbedPane(0);
                if(vp instanceof VP_Gsg){
                   if(count> MAXTAX)
                       ((VP_Gsg)vp).changeTotalLabel(true,count);
                   else
                       ((VP_Gsg)vp).changeTotalLabel(false,0);
                }
                for(pagIndex=1;pagIndex<vf.getVisualPageCount();pagIndex++){
                    vp=vf.getPageAtTabbedPane(pagIndex);
                    if(vp instanceof VP_Itm){
                        for(int index=1;index<=max;index++){
                            // Item positions start at 2 because item 1 belongs to the first tab:
                            // with 3 items per page, tab 1 holds items 2 to 4 and tab 2 holds
                            // items 5 to 7; slots past the last item are skipped.
                            pos = ((pagIndex-1)* max)+1+index;
                            if(pos <= ((KNumberedSubDataSet)doc.ds("ITM")).countDocuments()){
                           itm = (DS_Itm) ((KNumberedSubDataSet)doc.ds("ITM")).at(pos);
                           res_tax_sds = (KNumberedSubDataSet) itm.ds("TAX").ds("LIN");
                           count = countTax(res_tax_sds);
                           if(count>  MAXTAX)
                             ((VP_Itm)vp).changeTotalLabel(true,index-1,count);
                           else
                             ((VP_Itm)vp).changeTotalLabel(false,index-1,0);
                            }
                        }
                    }
                }
            }
             // This step runs even when there are no items.
             vf = vd.getFormAtTabbedPane(lng("Asmt. Notice"));
      VisualPage vp_asn = vf.getVisualPageAt(0);                    
      if(vp_asn instanceof VP_Asn){
             ((VP_Asn)vp_asn).reinitTaxArray();
      }
     }

    private int countTax(KNumberedSubDataSet res_tax_sds) {
        int count = 0;
        // Counts only tax lines with a non-empty COD, so blank lines do not push an item over the
        // limit.
        for(int j=1;j<=res_tax_sds.countDocuments();j++){
            DS_Tax res_tax = (DS_Tax) res_tax_sds.getDocument(j);
            if (!"".equals(res_tax.de("COD").getString("")))
                count++;
        }
        return count;
    }
    public static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
