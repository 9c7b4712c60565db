package app.route;

/**
 * Route of the find plugin (tab page FindFragment).
 */
public class FirstRouteHandler extends PluginRouteHandler {

    public FirstRouteHandler() {
        super("pluginwebdiff_find_shortstory", "com.torbedor.ireadercartoon.ui.fragment.FindFragment");
    }
}
