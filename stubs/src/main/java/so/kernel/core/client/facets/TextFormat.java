/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import so.kernel.client.FormatDictionary;

/**
 * A format code such as "X35", "UN11" or "N4": X any text, U upper-case letters (typed text is
 * upper-cased), N digits; the number is the maximum length. Named formats are looked up in the
 * format dictionary; an unknown name restricts nothing.
 */
public class TextFormat extends DocumentFilter {

    private final boolean any;
    private final boolean upper;
    private final boolean digits;
    private final int max;

    private TextFormat(boolean any, boolean upper, boolean digits, int max) {
        this.any = any;
        this.upper = upper;
        this.digits = digits;
        this.max = max;
    }

    /** The format of a code, or null when it restricts nothing. */
    public static TextFormat of(String code) {
        if (code == null) return null;
        String c = code.trim();
        if (!c.matches("[XUN]+[0-9]+")) c = FormatDictionary.getInstance().getFormat(c);
        if (c == null || !c.matches("[XUN]+[0-9]+")) return null;
        String flags = c.replaceAll("[0-9]", "");
        return new TextFormat(flags.contains("X"), flags.contains("U"), flags.contains("N"),
                Integer.parseInt(c.replaceAll("[^0-9]", "")));
    }

    public void install(JTextComponent field) {
        ((AbstractDocument) field.getDocument()).setDocumentFilter(this);
    }

    /** The text as the format accepts it: upper-cased, refused characters left out, cut to length. */
    public String filter(String text) {
        StringBuilder b = new StringBuilder();
        for (char ch : text.toCharArray()) {
            char c = upper ? Character.toUpperCase(ch) : ch;
            if (any || (digits && Character.isDigit(c)) || (upper && (Character.isLetter(c) || Character.isDigit(c))))
                b.append(c);
        }
        return b.toString();
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        String t = text == null ? "" : filter(text);
        int room = max - (fb.getDocument().getLength() - length);
        if (t.length() > room) t = t.substring(0, Math.max(0, room));
        super.replace(fb, offset, length, t, attrs);
    }
}
