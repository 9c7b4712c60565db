package app.route;

/**
 * Route of the config plugin.
 */
public class ConfigRouteHandler extends PluginRouteHandler {

    public ConfigRouteHandler() {
        super("pluginwebdiff_config_shortstory", null);
    }
}
