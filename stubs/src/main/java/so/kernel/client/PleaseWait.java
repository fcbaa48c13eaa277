/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.awt.Cursor;

/** Marks a lengthy section: the main window shows the wait cursor until it is left. */
public class PleaseWait {

    private static int depth;

    public static synchronized void enterSection() {
        if (depth++ == 0) DesktopMain.sharedInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public static synchronized void leaveSection() {
        if (depth > 0 && --depth == 0) DesktopMain.sharedInstance().setCursor(Cursor.getDefaultCursor());
    }
}
