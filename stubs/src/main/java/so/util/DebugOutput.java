/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.util;

import un.globalConfig.util.GlobalConfigUtilities;

/** Debugging traces, printed when the setting host.debug is true. */
public class DebugOutput {

    public static void print(String text) {
        if ("true".equals(GlobalConfigUtilities.getProperty("host.debug"))) System.out.println(text);
    }
}
