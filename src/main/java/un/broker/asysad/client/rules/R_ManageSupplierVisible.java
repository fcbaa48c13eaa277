/*
 * Shows or hides the Invoice form from the requested procedure of each item and the SAD type,
 * whenever the triggering field holds a non-blank value. Configured procedure prefixes come from
 * .asysad.RequestedProc. Once any item or SAD type check clears the flag, it stays cleared for the
 * rest of the call.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * cette règle permet d'afficher ou non le formulaire Invoice (fournisseurs)
 * selon la procédure demandée des articles et le type de SAD.
 */
public class R_ManageSupplierVisible extends Rule implements C_asysad{
 private transient D_asysad doc;
 private transient VD_asysad vd;
     public R_ManageSupplierVisible(D_asysad doc ,VD_asysad vd){
       this.doc = doc;
       this.vd = vd;
   }
    @Override
    public void apply(KernelEvent e) {
        DataField field = e.getDataField();
        String baggage = Document.getClientProperty(".config.NonCommercial.BAGGAGE");
        String typeSad = Document.getClientProperty(".config.NonCommercial.typSAD");
        if (typeSad == null) {
            typeSad = "";
        }
        if (baggage == null) {
            baggage = "";
        }
        // A blank trigger value leaves the form's visibility unchanged.
        if(field.getString("").trim().equals(""))
            return;
        boolean visibleSuppliers = true;
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;
        String reqProc;
        String[] requestedProc = null;
        String requestedProcStr = GlobalConfigUtilities.getProperty(".asysad.RequestedProc");
        // The property is a comma-separated list; a missing value, or one shorter than four
        // characters, is replaced by a single xxxx entry.
        if (requestedProcStr != null && !"".equals(requestedProcStr) && requestedProcStr.length() >= 4)
            requestedProc = requestedProcStr.split(",");
        else
            requestedProc = new String[] {"xxxx"};
        for (int i = 0; i < (itm_sds.countDocuments()); i++) {
            itm = itm_sds.at(i + 1);
            reqProc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");
            // Only the first two characters of a four-character procedure are compared: with
            // RequestedProc 4000,7100, an item procedure 4071 gives 40, which matches the first
            // entry and hides the form.
            if (reqProc.length() == 4)
                reqProc = reqProc.substring(0, 2);
            for (String element : requestedProc)
                if (reqProc.equals(element.substring(0, 2)))
                    visibleSuppliers = false;
                else {
                    // When the prefix does not match an entry, the form is still hidden if the SAD
                    // type equals the configured typSAD, EX or the configured BAGGAGE value.
                    if (typeSad.equals(doc.ds("IDE").ds("TYP").de("SAD").getString(""))
                            || ("EX".equals(doc.ds("IDE").ds("TYP").de("SAD").getString(""))
                            || baggage.equals(doc.ds("IDE").ds("TYP").de("SAD").getString(""))))
                        visibleSuppliers = false;
                }
        }
        // With no items the loop never runs and the form stays visible.
        if(visibleSuppliers)
            vd.setFormVisible(lng("Invoice"), true);
        else 
            vd.setFormVisible(lng("Invoice"), false);
        System.out.println("R_ManageSupplierVisible is "+visibleSuppliers+"suppliers");
    }

   public static String lng(String property) {
       return IntlObj.createMessage("un.asybrk", property);
   }
}
