package app.route;

/**
 * Route of the config plugin.
 */
public class EighthRouteHandler extends PluginRouteHandler {

    public EighthRouteHandler() {
        super("pluginwebdiff_config_shortstory", null);
    }
}
