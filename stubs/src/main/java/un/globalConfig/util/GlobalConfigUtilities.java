/*
 * Stand-in for the host framework (absent from this repository), written from its callers.
 */
package un.globalConfig.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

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
}
