/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core;

/** The state of the kernel's event handling: whether a document is being imported. */
public class EventStack {

    private static boolean importing;

    public static synchronized void setImporting(boolean b) {
        importing = b;
    }

    public static synchronized boolean isImporting() {
        return importing;
    }
}
