package app.route;

/**
 * Route of the book detail plugin.
 */
public class BookDetailRouteHandler extends PluginRouteHandler {

    public BookDetailRouteHandler() {
        super("pluginwebdiff_bookdetail_shortstory", null);
    }
}
