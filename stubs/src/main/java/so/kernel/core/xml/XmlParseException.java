/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.xml;

/** An XML file that does not match its spec. */
public class XmlParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
