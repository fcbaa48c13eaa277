/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import un.kernel.util.CriteriaParserEnvironment;

/**
 * Reads the criteria language (keywords in any case):
 * <pre>
 * rule      := [ "Criteria" string ";" ] statement { statement }
 * statement := "If" "(" operand comparison operand ")" "Then" { statement } "EndIf" ";"
 *            | lane "IS" number ";"
 * operand   := string | number | variable | function "(" operand { "," operand } ")"
 * comparison:= "EQ" | "NE" | "GT" | "GE" | "LT" | "LE"
 * </pre>
 */
public class CriteriaParser {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:(\"[^\"\\n]*\")|(-?[0-9]+(?:\\.[0-9]+)?)|([A-Za-z_][A-Za-z0-9_]*)|([();,]))");
    private static final String[] COMPARISONS = { "EQ", "NE", "GT", "GE", "LT", "LE" };

    private final CriteriaParserEnvironment env;
    private final List<String[]> tokens = new ArrayList<>();
    private int pos;

    public CriteriaParser(CriteriaParserEnvironment env) {
        this.env = env;
    }

    /** Checks the text; the first error found is thrown. */
    public void parse(String text) throws ParseException {
        tokenize(text);
        if (is("Criteria")) {
            pos++;
            expect("string", 1);
            expect(";");
        }
        if (statements() == 0) throw error("If or lane expected");
        if (pos < tokens.size()) throw error("end of the criteria expected");
    }

    /** Tokens as {text, kind (1 string, 2 number, 3 name, 4 sign), line, column}. */
    private void tokenize(String text) throws ParseException {
        tokens.clear();
        pos = 0;
        Matcher m = TOKEN.matcher(text);
        int at = 0;
        while (at < text.length()) {
            if (!m.find(at) || m.start() != at || m.end() == at) {
                if (text.substring(at).trim().isEmpty()) break;
                while (Character.isWhitespace(text.charAt(at))) at++;
                throw new ParseException(where(text, at) + ": unexpected '" + text.charAt(at) + "'");
            }
            for (int g = 1; g <= 4; g++)
                if (m.group(g) != null) tokens.add(new String[] { m.group(g), String.valueOf(g), where(text, m.start(g)) });
            at = m.end();
        }
    }

    private static String where(String text, int offset) {
        String before = text.substring(0, offset);
        return "Line " + (before.split("\\n", -1).length) + ", column " + (offset - before.lastIndexOf('\n'));
    }

    private int statements() throws ParseException {
        int n = 0;
        while (pos < tokens.size() && !is("EndIf")) {
            if (is("If")) {
                pos++;
                expect("(");
                operand();
                if (!isOneOf(COMPARISONS)) throw error("comparison expected");
                pos++;
                operand();
                expect(")");
                expect("Then");
                statements();
                expect("EndIf");
            } else if (kind() == 3 && env.isLane(text())) {
                pos++;
                expect("IS");
                expect("number", 2);
            } else {
                throw error("If or lane expected");
            }
            expect(";");
            n++;
        }
        return n;
    }

    private void operand() throws ParseException {
        if (kind() == 1 || kind() == 2) {
            pos++;
            return;
        }
        if (kind() != 3) throw error("value or variable expected");
        String name = text();
        pos++;
        if (!is("(")) {
            if (!env.isVariable(name)) throw error(-1, "unknown variable " + name);
            return;
        }
        if (!env.isFunction(name)) throw error(-1, "unknown function " + name);
        do {
            pos++;
            operand();
        } while (is(","));
        expect(")");
    }

    private boolean is(String word) {
        return pos < tokens.size() && tokens.get(pos)[0].equalsIgnoreCase(word);
    }

    private boolean isOneOf(String[] words) {
        for (String w : words) if (is(w)) return true;
        return false;
    }

    private int kind() {
        return pos < tokens.size() ? Integer.parseInt(tokens.get(pos)[1]) : 0;
    }

    private String text() {
        return tokens.get(pos)[0];
    }

    private void expect(String word) throws ParseException {
        if (!is(word)) throw error(word + " expected");
        pos++;
    }

    private void expect(String what, int kind) throws ParseException {
        if (kind() != kind) throw error(what + " expected");
        pos++;
    }

    private ParseException error(String message) {
        return error(0, message);
    }

    private ParseException error(int offset, String message) {
        int i = pos + offset;
        if (i >= tokens.size()) return new ParseException("At the end: " + message);
        return new ParseException(tokens.get(i)[2] + ": " + message + ", found " + tokens.get(i)[0]);
    }
}
