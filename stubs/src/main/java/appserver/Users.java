/*
 * Stand-in for the application server (absent from this repository): in-process, written from the
 * callers of its middle events and final actions.
 */
package appserver;

import un.globalConfig.util.GlobalConfigUtilities;

/**
 * The logged user, from the host settings (host.user.id), with the rights the server holds for
 * them in table USR_TAB: name, declarant or officer, authorised offices and administrations.
 */
public class Users {

    public static String currentId() {
        return GlobalConfigUtilities.getProperty("host.user.id", "");
    }

    private static String column(String name) {
        String v = AppServer.instance().tables().lookup("USR_TAB", "USR_COD", currentId(), name);
        return v == null ? "" : v;
    }

    public static String name() {
        return column("USR_NAM");
    }

    public static boolean isDeclarant() {
        return "Y".equalsIgnoreCase(column("USR_DEC"));
    }

    /** Offices the user may work in, comma-separated (empty: no restriction). */
    public static String offices() {
        return column("USR_CUO");
    }

    /** Selectivity administrations of the user, comma-separated, or ALL. */
    public static String administrations() {
        return column("USR_ADM");
    }
}
