/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.i18n;

import java.io.Serializable;

/** A translatable text. No bundle is shipped: the key, in English, is the translation. */
public class IntlObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String bundle;
    private final String key;

    public IntlObj(String bundle, String key) {
        this.bundle = bundle;
        this.key = key;
    }

    public static String createMessage(String bundle, String key) {
        return key;
    }

    public String getBundle() {
        return bundle;
    }

    public String getTranslation() {
        return key;
    }

    @Override
    public String toString() {
        return getTranslation();
    }
}
