package app.route;

/**
 * Route of the reader plugin.
 */
public class FifthRouteHandler extends PluginRouteHandler {

    public FifthRouteHandler() {
        super("pluginwebdiff_reader_shortstory", null);
    }
}
