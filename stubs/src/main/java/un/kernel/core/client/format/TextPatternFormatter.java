/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core.client.format;

import so.kernel.core.client.facets.TextFormat;

/** A text format code such as "UX120" or "N8" (see TextFormat) for a text field's document. */
public class TextPatternFormatter {

    private final TextFormat format;

    public TextPatternFormatter(String code) {
        format = TextFormat.of(code);
    }

    /** The format, or null when the code restricts nothing. */
    public TextFormat getFormat() {
        return format;
    }
}
