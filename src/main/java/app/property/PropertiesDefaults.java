/*
 * Static helpers that read one key from a Sentry PropertiesProvider and convert its value. An
 * absent key gives null, an empty list or the given default.
 */
package app.property;

import io.sentry.config.PropertiesProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 默认配置
 */
public final class PropertiesDefaults {

    @Nullable
    public static Boolean getBooleanProperty(PropertiesProvider propertiesProvider, final String key) {
        final String property = propertiesProvider.getProperty(key);
        // Boolean.valueOf gives false, not null, for any present value other than "true" in any
        // letter case.
        return property != null ? Boolean.valueOf(property) : null;
    }

    @Nullable
    public static Double getDoubleProperty(PropertiesProvider propertiesProvider, final String key) {
        final String property = propertiesProvider.getProperty(key);
        // A present but non-numeric value gives null, as an absent key does.
        try {
            return property != null ? Double.valueOf(property) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @NotNull
    public static List getList(PropertiesProvider propertiesProvider, final String key) {
        final String property = propertiesProvider.getProperty(key);
        // Splits on commas without trimming, so "a, b" yields "a" and " b".
        return property != null ? Arrays.asList(property.split(",")) : Collections.emptyList();
    }

    @NotNull
    public static String getProperty(PropertiesProvider propertiesProvider, final String key, final String defaultValue) {
        final String property = propertiesProvider.getProperty(key);
        return property != null ? property : defaultValue;
    }


}
