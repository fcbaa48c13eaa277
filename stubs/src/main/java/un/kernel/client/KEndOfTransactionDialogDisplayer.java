/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.client;

import java.awt.Frame;

import javax.swing.JLabel;

import so.kernel.client.KEndOfTransactionDialog;

/** Creates and shows end-of-transaction dialogs. */
public class KEndOfTransactionDialogDisplayer {

    public static KEndOfTransactionDialog createKEndOfTransactionDialog(Frame parent, String message, JLabel info) {
        return new KEndOfTransactionDialog(parent, message, info);
    }

    public static void showKEndOfTransaction(KEndOfTransactionDialog dialog) {
        dialog.setVisible(true);
    }

    public static KEndOfTransactionDialog createKEndOfTransactionDialog(Frame parent, String message, int type) {
        return new KEndOfTransactionDialog(parent, message, type);
    }
}
