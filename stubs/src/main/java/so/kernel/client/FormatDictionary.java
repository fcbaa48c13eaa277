/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package so.kernel.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Named formats (host/formats.properties): a name such as "CmpCod" stands for a code such as "UX17". */
public class FormatDictionary {

    private static FormatDictionary instance;
    private final Properties formats = new Properties();

    protected FormatDictionary() {
        try (InputStream in = FormatDictionary.class.getClassLoader().getResourceAsStream("host/formats.properties")) {
            if (in != null) formats.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized FormatDictionary getInstance() {
        if (instance == null) instance = new FormatDictionary();
        return instance;
    }

    /** The code a name stands for, or null. */
    public String getFormat(String name) {
        return formats.getProperty(name);
    }

    /** A named lookup of the dictionary, or the spec given as the name itself. */
    public KLookupModel getLookupFormat(String name) {
        String f = formats.getProperty(name);
        return new KLookupModel(f == null ? name : f);
    }

    /** A named date format, such as "Date". */
    public so.swing.i18n.format.DateFormatProxy getDateFormat(String name) {
        String f = formats.getProperty(name);
        return new so.swing.i18n.format.DateFormatProxy(f == null ? so.kernel.core.DataField.DATE_PATTERN : f);
    }

    /** A named text format, or the code given as the name itself (see TextFormat). */
    public un.kernel.core.client.format.TextPatternFormatter getTextFormat(String name) {
        String f = formats.getProperty(name);
        return new un.kernel.core.client.format.TextPatternFormatter(f == null ? name : f);
    }

    /** The pattern of a named number format, such as "#,##0.000" for "WGT", or null. */
    public String getNumericFormatPattern(String name) {
        return formats.getProperty(name);
    }

    /** A named number format; an unknown name gives a plain number with up to two decimals. */
    public java.text.DecimalFormat getNumericFormat(String name) {
        String f = getNumericFormatPattern(name);
        return new java.text.DecimalFormat(f == null ? "#,##0.##" : f, java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
    }
}
