package app.route;

/**
 * Route of the book store plugin (tab page BookLibraryFragment).
 */
public class BookStoreRouteHandler extends PluginRouteHandler {

    public BookStoreRouteHandler() {
        super("pluginwebdiff_bookstore_shortstory", "com.torbedor.ireadercartoon.ui.fragment.BookLibraryFragment");
    }
}
