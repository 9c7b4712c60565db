/*
 * running is volatile, so other threads see its changes.
 */
package netcore;

/**
 * Caller-side handle of a NetRequest: running while a request is out, call to cancel it.
 */
public class RequestHandle {
    public volatile boolean running;
    public RequestCall call;
}
