/*
 * Keeps the settings as a string map in one shared instance. load reads the properties asset and
 * copies each key into the map, overwriting an earlier value for the same key. setValue can also
 * change entries at run time. A missing or unreadable file stops start-up with an
 * IllegalStateException that wraps the cause.
 */
package com.obmeto.helpers;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's settings as strings, loaded from assets/settings.properties when the app starts.
 */
public class Constants {
    private static final Constants instance = new Constants();
    private final Map<String, String> values = new HashMap<>();

    public static Constants getInstance() {
        return instance;
    }

    public void load(Context context) {
        Properties settings = new Properties();
        try (InputStream in = context.getAssets().open("settings.properties")) {
            settings.load(in);
        } catch (Exception ex) {
            throw new IllegalStateException("settings.properties cannot be read", ex);
        }
        // stringPropertyNames returns only the keys whose key and value are both strings.
        for (String key : settings.stringPropertyNames()) {
            setValue(key, settings.getProperty(key));
        }
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * The setting's value, or null when the settings lack that key.
     */
    public String getValue(String key) {
        return values.get(key);
    }
}
