/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/** Starts documents as the user does from the host's menu. */
public class VisualBinderManager {

    /** Opens a document (its shortcut) in an operation; its window, or null when none opened. */
    public static VisualDocument startUserTransactionVisualBinder(so.kernel.core.ClientBinderInfo shortcut, String operation) {
        return DocumentHost.get().open(shortcut.getEntry().className, operation, null);
    }
}
