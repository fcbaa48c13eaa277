/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.swing.i18n.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/** A named date format of the host's format dictionary. */
public class DateFormatProxy {

    private final String pattern;

    public DateFormatProxy(String pattern) {
        this.pattern = pattern;
    }

    public DateFormat getDateFormat() {
        return new SimpleDateFormat(pattern);
    }
}
