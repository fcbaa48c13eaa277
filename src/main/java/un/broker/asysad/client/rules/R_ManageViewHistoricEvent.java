/*
 * Enables operation event 21724 when the VF_HisWriteOff form gains focus and disables it for any
 * other form. This happens only while the Write off form exists and the document has a started
 * operation; otherwise the event's state is left as it was.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;
import un.broker.asysad.client.VD_asysad;
import un.broker.asysad.client.VF_HisWriteOff;
import un.kernel.core.Rule;

/**
 *
 * This rule permet d'activer ou de desactiver le bouton "Historic" en fonction de la vue.
 * il n'est activé que pour Historic Write off view in the Write off Form.
 */
public class R_ManageViewHistoricEvent extends Rule {

    private D_asysad doc;
    private VD_asysad vd;

    public R_ManageViewHistoricEvent(D_asysad doc,VD_asysad vd) {
        this.doc=doc;
        this.vd = vd;
    }

    @Override
    public void apply(KernelEvent e) {
        if(isFormAdded(vd, "Write off"))
          if(e instanceof GUIFormGainFocusEvent){
            GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent) e;
            VisualForm vf = ev.getForm();
            if(doc.getStartedOperation()!=null){
                if(vf instanceof VF_HisWriteOff)
                    doc.setEnabledOperationEvent(21724, true);
                else
                    doc.setEnabledOperationEvent(21724, false);
            }
          }
    }

    private boolean isFormAdded(VD_asysad vd, String formTitle) {
      boolean isFormAdded = false;
      try {
        // The title is passed through lng before the lookup, and an exception from getForm counts
        // as not added.
        isFormAdded = vd.getForm(lng(formTitle)) != null;
      } catch (Exception excep) {

      }

      return isFormAdded;
    }
    /**
     * Builds the display text for the key through IntlObj with the un.asybrk bundle name.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
