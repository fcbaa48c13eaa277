/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.globalConfig.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Properties;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;

/**
 * The host's settings: host/settings.properties on the class path, each overridable with -D.
 */
public class GlobalConfigUtilities {

    private static Properties settings;

    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = GlobalConfigUtilities.class.getClassLoader().getResourceAsStream("host/settings.properties")) {
                if (in != null) settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return settings;
    }

    public static String getProperty(String key) {
        String v = System.getProperty(key);
        return v != null ? v : settings().getProperty(key);
    }

    public static String getProperty(DataSet doc, String key) {
        return getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String v = getProperty(key);
        return v == null ? defaultValue : v;
    }

    /** A setting shared by all documents (see getProperty). */
    public static String getGlobalProperty(String key) {
        return getProperty(key);
    }

    /** The number rounded (half up) to the decimals of a named number format; as is for an unknown name. */
    public static BigDecimal getBigDecimal(BigDecimal value, String format) {
        String pattern = so.kernel.client.FormatDictionary.getInstance().getNumericFormatPattern(format);
        if (value == null || pattern == null) return value;
        int dot = pattern.indexOf('.');
        return value.setScale(dot < 0 ? 0 : pattern.length() - dot - 1, RoundingMode.HALF_UP);
    }

    public static BigDecimal getBigDecimal(DataField field, String format) {
        return getBigDecimal(field, format, null);
    }

    /** The field's number rounded to the named format, or the default when the field holds none. */
    public static BigDecimal getBigDecimal(DataField field, String format, BigDecimal defaultValue) {
        BigDecimal b = field == null ? null : field.getContentBigDecimal();
        return b == null ? defaultValue : getBigDecimal(b, format);
    }

    /** The precision of computations on numbers of a named format (rounding half up). */
    public static MathContext getMathContext(String format) {
        return new MathContext(34, RoundingMode.HALF_UP);
    }
}
