package un.broker.inspact.client;

import so.i18n.IntlObj;
import so.kernel.client.Zoomable;

import un.adtcommons.client.visual.KVisualDocument;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;

/**
 * The class of the visual document that can view, button display and action
 * trigger of the document Inspection Act.
 */
public class VD_InspAct extends KVisualDocument implements C_InspAct, Zoomable {

    private static final long serialVersionUID = 1L;
    public String locale;

    public VD_InspAct() {
        
        setTitle(lng("Inspection Act"));
    }

    public void initializeForms() {
        /* get the document from the visualDocument */
        D_InspAct doc = (D_InspAct) getDocument();

        // The forms are added in this order.
        VF_InspAct vf_InspAct = new VF_InspAct();
        addForm(vf_InspAct);

        VF_QueryResp vf_QueryResp = new VF_QueryResp();
        addForm(vf_QueryResp);

        /* Make the window non-closable when starting a "System Create" or "System Retrieve" operation */
        if (doc.getStartedOperation() != null && ("System Create".equals(doc.getStartedOperation().getName()) ||
                "System Retrieve".equals(doc.getStartedOperation().getName()))) {

            // Only a System Create or System Retrieve operation hides the Cancel item and prevents
            // closing the window. Any other operation keeps the default behaviour.
            setClosable(false);
            menuItemCancel.setVisible(false);
        }
    }    
    
    private static String lng (String key)
    {
        // Messages here come from the "un.asybrk" bundle.
        return IntlObj.createMessage ("un.asybrk", key);
    }

}
