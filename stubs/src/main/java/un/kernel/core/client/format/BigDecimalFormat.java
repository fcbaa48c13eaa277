/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.core.client.format;

import java.text.DecimalFormat;

/** A decimal format that parses to BigDecimal. */
public class BigDecimalFormat extends DecimalFormat {

    private static final long serialVersionUID = 1L;

    public BigDecimalFormat(String pattern) {
        super(pattern);
        setParseBigDecimal(true);
    }
}
