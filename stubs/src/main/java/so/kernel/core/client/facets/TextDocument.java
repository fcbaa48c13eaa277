/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.core.client.facets;

import javax.swing.text.PlainDocument;

import un.kernel.core.client.format.TextPatternFormatter;

/** A text field's document that takes only what its text format accepts. */
public class TextDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    public TextDocument(TextPatternFormatter formatter) {
        if (formatter != null && formatter.getFormat() != null) setDocumentFilter(formatter.getFormat());
    }
}
