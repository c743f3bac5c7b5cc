/*
 * Stand-in for Tmax WebT's WebtProperties (tmax.webt.util): loads the file that the system
 * property "webt.properties" names.
 */
package tmax.webt.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WebtProperties {

    private static Properties properties = new Properties();

    public static synchronized void initProperties() throws IOException {
        String path = System.getProperty("webt.properties");
        if (path == null) {
            throw new IOException("System property webt.properties is not set");
        }
        Properties loaded = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            loaded.load(in);
        }
        properties = loaded;
    }

    /** A loaded value, or defaultValue; read by WebtConnectionPool. */
    public static synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
