package app.route;

/**
 * Route of the book store plugin (tab page BookLibraryFragment).
 */
public class ThirdRouteHandler extends PluginRouteHandler {

    public ThirdRouteHandler() {
        super("pluginwebdiff_bookstore_shortstory", "com.torbedor.ireadercartoon.ui.fragment.BookLibraryFragment");
    }
}
