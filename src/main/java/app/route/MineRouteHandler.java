package app.route;

/**
 * Route of the mine plugin (tab page MineFragment).
 */
public class MineRouteHandler extends PluginRouteHandler {

    public MineRouteHandler() {
        super("pluginwebdiff_mine_shortstory", "com.torbedor.ireadercartoon.ui.fragment.MineFragment");
    }
}
