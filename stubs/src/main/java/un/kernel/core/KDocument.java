/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core;

/** The document class the project's documents extend. */
public class KDocument extends so.kernel.core.KDocument {

    private static final long serialVersionUID = 1L;

    public KDocument() {
        super();
    }

    /** Whether the document reads its reference tables through the reference service (host.aref=Y). */
    public static boolean isUsingAref(so.kernel.core.KDocument doc) {
        return "Y".equalsIgnoreCase(un.globalConfig.util.GlobalConfigUtilities.getProperty("host.aref", "N"));
    }
}
