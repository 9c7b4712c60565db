/*
 * Fixed identifiers and version numbers of the plugin package, held as compile-time constants that
 * Java inlines wherever they are referenced.
 */
package app.plugin;

/**
 * @ClassName: PluginConstants
 */
public final class PluginConstants {

    public static final boolean DEBUG = false;

    public static final String PUBLISH_CHANNEL = "publish";
    public static final String PLUGIN_PACKAGE = "com.torbedor.plugin";
    public static final String MARKET_NAME = "AMarket";
    public static final String VERSION_NAME = "1.0.4";
    public static final int VERSION_CODE = 77219;
}
