/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/** A text field's document for a number in a decimal format: digits, separators and a sign only. */
public class DecimalDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final DecimalFormat format;

    public DecimalDocument(DecimalFormat format) {
        this.format = format;
        String allowed = "0123456789-" + format.getDecimalFormatSymbols().getDecimalSeparator()
                + format.getDecimalFormatSymbols().getGroupingSeparator();
        setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                StringBuilder b = new StringBuilder();
                for (char c : (text == null ? "" : text).toCharArray()) if (allowed.indexOf(c) >= 0) b.append(c);
                super.replace(fb, offset, length, b.toString(), attrs);
            }
        });
    }

    public DecimalFormat getFormat() {
        return format;
    }
}
