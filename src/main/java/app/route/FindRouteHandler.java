package app.route;

/**
 * Route of the find plugin (tab page FindFragment).
 */
public class FindRouteHandler extends PluginRouteHandler {

    public FindRouteHandler() {
        super("pluginwebdiff_find_shortstory", "com.torbedor.ireadercartoon.ui.fragment.FindFragment");
    }
}
