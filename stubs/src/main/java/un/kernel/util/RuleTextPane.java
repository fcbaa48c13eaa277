/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.nio.charset.StandardCharsets;

import javax.swing.JTextPane;

import un.kernel.util.parser.CriteriaParser;
import un.kernel.util.parser.ParseException;

/**
 * A pane where a rule is typed in the language of its parser environment. A rule that parses is
 * kept as bytes (its text in UTF-8), which the pane shows back as text.
 */
public class RuleTextPane extends JTextPane {

    private static final long serialVersionUID = 1L;

    private final transient CriteriaParser parser;

    public RuleTextPane(CriteriaParserEnvironment environment) {
        super();
        parser = new CriteriaParser(environment);
    }

    /** Whether the text, when not blank, breaks the language; the error is the pane's tool tip. */
    public boolean isSyntaxError() {
        if (getText().trim().isEmpty()) return false;
        try {
            parser.parse(getText());
            return false;
        } catch (ParseException e) {
            setToolTipText(e.getMessage());
            return true;
        }
    }

    /** The rule as stored: empty when the text is blank or does not parse. */
    public byte[] parseText() {
        if (getText().trim().isEmpty() || isSyntaxError()) return new byte[0];
        return getText().getBytes(StandardCharsets.UTF_8);
    }

    /** The text of stored rule bytes. */
    public static String toText(Object rule) {
        if (rule instanceof byte[]) return new String((byte[]) rule, StandardCharsets.UTF_8);
        return rule == null ? "" : rule.toString();
    }
}
