package app.route;

/**
 * Route of the bookshelf plugin (tab page BookShelfFragment).
 */
public class BookShelfRouteHandler extends PluginRouteHandler {

    public BookShelfRouteHandler() {
        super("pluginwebdiff_bookshelf_shortstory", "com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment");
    }
}
