/*
 * Keeps the AbsHttpChannel so that cancel can be passed straight to it.
 */
package netcore;

import com.torbedor.net.AbsHttpChannel;

/**
 * The channel a request went out on.
 */
public class RequestCall {

    public final AbsHttpChannel channel;

    public RequestCall(AbsHttpChannel channel) {
        this.channel = channel;
    }

    public void cancel() {
        channel.cancel();
    }
}
