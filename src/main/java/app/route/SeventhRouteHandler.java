package app.route;

/**
 * Route of the book detail plugin.
 */
public class SeventhRouteHandler extends PluginRouteHandler {

    public SeventhRouteHandler() {
        super("pluginwebdiff_bookdetail_shortstory", null);
    }
}
