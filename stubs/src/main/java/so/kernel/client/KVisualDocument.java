/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

/** A visual document of the kernel's look. */
public class KVisualDocument extends VisualDocument {

    private static final long serialVersionUID = 1L;

    /** The host's format of upper-case codes of up to 17 characters. */
    public static String fmt_UN17() {
        return "UN17";
    }

    /** The format of a text of up to 35 characters of any kind. */
    public static String fmt_ANY35() {
        return "X35";
    }
}
