/*
 * Shows the VF_SelCtl form when the SAD flow and client configuration allow it and the user is not
 * logged in as a broker. The form is added on first use and made visible afterwards. The decision
 * calls middle event 3054 and reads the Declarant broker field of its result; when visible stays
 * false, nothing is changed.
 */
package un.broker.asysad.client.rules;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_SelCtl;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

public class R_ManageSelCtrlVisibilty extends Rule{

     private KVisualDocument vdoc;
     private D_asysad doc;

    public R_ManageSelCtrlVisibilty(KVisualDocument vdoc, D_asysad doc){
        this.vdoc = vdoc;
        this.doc = doc;
    }

   @Override
   protected void apply(KernelEvent e) {

     boolean visible = false;

        // Everything below, including the broker check and the display, runs only for flow 1 with
        // Client.IScd set to true, or flow 0 with Client.EScd set to true.
        if ((sadUtil.getSADFlow(doc) == 1 && "true".equals(GlobalConfigUtilities.getProperty(doc, "Client.IScd"))) ||
             (sadUtil.getSADFlow(doc) == 0 &&  "true".equals(GlobalConfigUtilities.getProperty(doc, "Client.EScd"))))
        {
              TransactionEvent te = doc.applyMiddleEvent(3054,new DataSet()) ;
              DataSet result = te.getResult();
              if (result!=null) {
              String decBrk = result.de("Declarant broker").getString("").trim();
              // Visible requires a Declarant broker value other than 1 and a non-empty
              // normal.PTY.COL.IND; a null result leaves it false.
              if (!"1".equals(decBrk)  && !doc.ds("normal").ds("PTY").ds("COL").de("IND").getString("").equals(""))
                  visible = true;
              } 
             
          
        // A broker login overrides the result above.
        if( ((VD_asysad) vdoc).isBrokerLogin(doc) ){
          // broker, ne peut pas utilise
        	visible = false;
        }
          
      
      if (visible) {
        if (isFormAdded(vdoc, VF_SelCtl.FORM_TITLE)) {
            vdoc.setFormVisible(VF_SelCtl.FORM_TITLE, visible);
        }

        else{
            VF_SelCtl vF_SelCtl = new VF_SelCtl();
            vdoc.add(vF_SelCtl);
            vdoc.setVisible(true);
        }
      }

   }

   }



 /**
    * private boolean isFormAdded(KVisualDocument vd, String formTitle)
    *
    * Check si un form est deja ajoute
    * @param vd : le visual document au l'on veut verifier
    * @param formTitle : le titre du form
    *
    * @return : boolean, indique si le form est deja ajoute
    */
 private boolean isFormAdded(KVisualDocument vd, String formTitle){
     boolean isFormAdded = false;
     try {
         // The lookup uses VF_SelCtl.FORM_TITLE; an exception from getForm counts as not added.
         isFormAdded = vd. getForm(VF_SelCtl.FORM_TITLE) != null;
     } catch (Exception excep) {

     }

     return isFormAdded;
  }
}
