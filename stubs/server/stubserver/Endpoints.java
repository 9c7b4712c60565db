/*
 * The stand-in server's endpoint list (test code). Each area keeps its endpoints in its own file
 * stubs/server/stubserver/XxxEndpoints.java with a `static void register(StubServer s)` and appends
 * one line here. See StubServer.on(host, pathPrefix, handler).
 */
package stubserver;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StubServer s) {
        HttpEndpoints.register(s);
        WebEndpoints.register(s);
        LoginEndpoints.register(s);
        SdksEndpoints.register(s);
        DownloadsEndpoints.register(s);
        DeliveryEndpoints.register(s);
    }
}
