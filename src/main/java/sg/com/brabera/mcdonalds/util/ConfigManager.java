/*
 * Holds app settings in one static Properties object loaded from a bundled asset, with lookups by
 * raw key, by PropertyKey name or by key prefix. load must run first: until then properties is
 * null and every getter fails.
 */
package sg.com.brabera.mcdonalds.util;

import app.navigation.App;
import res.ArrayResIds;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConfigManager {
    private static Properties properties;

    /**
     * Constant names are the property keys themselves, read through name() in getPropertyByKey.
     */
    public enum PropertyKey {
        default_timezone,
        regex_preferred_notification_parser,
        regex_email,
        apa_application,
        pdpa_enable,
        show_t_and_c_on_app_first_install,
        show_t_and_c_on_order_verfication,
        ssl_pinning_getSetting,
        trustkit_enabled
    }

    public static void load() throws IOException {
        try (InputStream stream = App.getInstance().getAssets().open("config/config.properties")) {
            ConfigManager.properties = new Properties();
            properties.load(stream);
        }
        // A server picked in the test-server dialog (debug) takes the place of the bundled first one.
        int testServer = PreferenceStore.getInt(PreferenceStore.PrefKey.selected_test_server);
        // Index 0 keeps the bundled rest_base_url; a saved index of 2 replaces it with the third
        // test_servers entry.
        if (testServer > 0) {
            properties.setProperty("rest_base_url", App.getInstance().getResources().getStringArray(ArrayResIds.test_servers)[testServer]);
        }
    }

    public static void load2() throws IOException {
        load();
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    public static String getPropertyByKey(PropertyKey key) {
        return properties.getProperty(key.name());
    }

    public static Properties getProperties() {
        return properties;
    }

    public static Map<String, String> getPropertiesWithPrefix(String prefix) {
        Map<String, String> filteredProperties = new HashMap<>();
        // Keys read by Properties.load are Strings, which makes the raw cast hold; prefix regex_
        // would return regex_email with its value if that key is present.
        for (String key : (Set<String>) (Set) properties.keySet()) {
            if (key.startsWith(prefix)) {
                filteredProperties.put(key, (String) properties.get(key));
            }
        }
        return filteredProperties;
    }
}
