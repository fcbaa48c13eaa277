/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.kernel.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import so.kernel.client.FormatDictionary;

/**
 * A number rounded (half up) to the decimals of its kind's named format, such as WGT=#,##0.000
 * for 3 decimals; a kind without a number format keeps the value as it is.
 */
public class AWBigDecimal extends BigDecimal {

    private static final long serialVersionUID = 1L;

    public AWBigDecimal(BigDecimal value, String kind) {
        super(value.setScale(scale(kind, value.scale()), RoundingMode.HALF_UP).toPlainString());
    }

    private static int scale(String kind, int current) {
        String f = FormatDictionary.getInstance().getFormat(kind);
        if (f == null || !f.matches("[#,0.]+")) return current;
        int dot = f.indexOf('.');
        return dot < 0 ? 0 : f.length() - dot - 1;
    }
}
