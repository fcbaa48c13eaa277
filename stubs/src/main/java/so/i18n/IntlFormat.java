/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.i18n;

import java.text.MessageFormat;

/** A translatable pattern filled with arguments. */
public class IntlFormat {

    public static IntlObj createIntlMessageObject(String bundle, String pattern, Object[] args) {
        return new IntlObj(bundle, MessageFormat.format(pattern, args));
    }
}
