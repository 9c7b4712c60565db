package app.route;

/**
 * Route of the reader plugin.
 */
public class ReaderRouteHandler extends PluginRouteHandler {

    public ReaderRouteHandler() {
        super("pluginwebdiff_reader_shortstory", null);
    }
}
