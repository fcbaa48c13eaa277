/*
 * Blocks a fixed set of operations on a declaration already marked as exited. For those operation
 * IDs, a non-blank PTY/PLC equal to 0 shows a dialog and consumes the event; all other operations
 * return at once.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * This rule check if the declaration has been already exited before some operations
 */
public class R_ChkExited extends Rule
{
    public void apply(KernelEvent e)
    {      
        // The cast requires every event passed to this rule to be a PrepareDocumentToSendEvent.
        PrepareDocumentToSendEvent ev = (PrepareDocumentToSendEvent) e;
        int op = ev.getOperation().getID();
        if (op != 355 && op != 354 && op != 288 && op != 289 && op != 352 && op != 351)
            return;
        D_asysad doc = (D_asysad) ev.getDocument();
        
        int color = doc.ds("normal").ds("PTY").de("PLC").getInt(-1);
        // The blank check means only an explicit stored 0 blocks the operation.
        if (color == 0 && !doc.ds("normal").ds("PTY").de("PLC").getString("").trim().equals("")) {
            String message = lng("You are not allowed to perform this operation!") + "\n";
            message += lng("Declaration already exited!");
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), message);
            e.consume();
            return;
        }
    }

    private static String lng(String property)
    {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
