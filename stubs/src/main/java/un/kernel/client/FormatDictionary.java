/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.client;

/** The format dictionary as the un.kernel layer names it. */
public class FormatDictionary extends so.kernel.client.FormatDictionary {

    private static FormatDictionary instance;

    protected FormatDictionary() {
        super();
    }

    public static synchronized FormatDictionary getInstance() {
        if (instance == null) instance = new FormatDictionary();
        return instance;
    }
}
