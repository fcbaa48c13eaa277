/*
 * Each time a form gains focus, sets operation event 1038 of the SAD document to match the
 * document's status; every other event type is ignored. The operation is enabled for "Registered",
 * "Assessed" or "Paid", or when the started operation is named "View and compare versions". A null
 * status, any other status, or a failure while reading the status disables it.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.client.GUIFormGainFocusEvent;

import un.broker.asysad.D_asysad;

public class R_ManageViewInspActEvent
    extends Rule
{

    public R_ManageViewInspActEvent()
    {
    }

    public void apply(KernelEvent e)
    {
        if(!(e 
instanceof GUIFormGainFocusEvent
))
            return;
        GUIFormGainFocusEvent ev = (GUIFormGainFocusEvent)e;
        D_asysad doc = (D_asysad)ev.getSource();
      	if(doc == null)
      	{
	    return;
	}
	String status;
	try
	{
	    status = doc.getDocumentStatus();
	}
	catch(Exception exc)
	{
	    // A failure while reading the status is handled like an unknown status: the operation is
	    // switched off and the exception goes no further.
	    doc.setEnabledOperationEvent(1038,
				         false);
	    return;
	}
	if(status == null)
	    doc.setEnabledOperationEvent(1038,
				         false);
	else
	if(status.equals("Registered"))
	    doc.setEnabledOperationEvent(1038,
				         true);
	else
	if(status.equals("Assessed"))
	    doc.setEnabledOperationEvent(1038,
				         true);
	else
	if(status.equals("Paid"))
	    doc.setEnabledOperationEvent(1038,
				         true);
	else
	if(doc.getStartedOperation() != null && doc.getStartedOperation().getName().equals("View and compare versions"))
	    doc.setEnabledOperationEvent(1038,
				         true);
	else
	    doc.setEnabledOperationEvent(1038,
				         false);
    }
}
