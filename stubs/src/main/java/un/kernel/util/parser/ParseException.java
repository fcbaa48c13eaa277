/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util.parser;

/** A text that breaks the rules of a language the parser reads. */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
