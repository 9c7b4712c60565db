package app.route;

/**
 * Route of the search plugin.
 */
public class SearchRouteHandler extends PluginRouteHandler {

    public SearchRouteHandler() {
        super("pluginwebdiff_search_shortstory", null);
    }
}
