package app.route;

/**
 * Route of the mine plugin (tab page MineFragment).
 */
public class FourthRouteHandler extends PluginRouteHandler {

    public FourthRouteHandler() {
        super("pluginwebdiff_mine_shortstory", "com.torbedor.ireadercartoon.ui.fragment.MineFragment");
    }
}
