package app.route;

/**
 * Route of the bookshelf plugin (tab page BookShelfFragment).
 */
public class SecondRouteHandler extends PluginRouteHandler {

    public SecondRouteHandler() {
        super("pluginwebdiff_bookshelf_shortstory", "com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment");
    }
}
