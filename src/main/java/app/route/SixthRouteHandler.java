package app.route;

/**
 * Route of the search plugin.
 */
public class SixthRouteHandler extends PluginRouteHandler {

    public SixthRouteHandler() {
        super("pluginwebdiff_search_shortstory", null);
    }
}
