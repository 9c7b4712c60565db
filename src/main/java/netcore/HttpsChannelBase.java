/*
 * Subclasses supply the network and log handlers and may rewrite URLs. onPost builds a fresh
 * AbsHttpChannel for each post, whose handlers call back into this object, form-encodes the
 * commands as the body, and forwards the channel's events to the current listener.
 */
package netcore;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.ILog;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnHttpsEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form POST over an AbsHttpChannel, reporting to an OnHttpsEventListener: 5 with the answer text,
 * 0 on failure.
 */
public abstract class HttpsChannelBase {

    /**
     * Replaceable at any time; events of posts already sent go to whichever listener is set when
     * they arrive.
     */
    private OnHttpsEventListener mListener;

    public HttpsChannelBase(OnHttpsEventListener listener) {
        mListener = listener;
    }

    public void setOnHttpsEventListener(OnHttpsEventListener listener) {
        mListener = listener;
    }

    public String transformUrl(String url) {
        return url;
    }

    public abstract INetWork getNetWorkHandler();

    public abstract ILog getLogHandler();

    public void onPost(String url, Map<String, String> commands) {
        AbsHttpChannel channel = new AbsHttpChannel() {
            @Override
            public String transformUrl(String url) {
                return HttpsChannelBase.this.transformUrl(url);
            }

            @Override
            public INetWork getNetWorkHandler() {
                return HttpsChannelBase.this.getNetWorkHandler();
            }

            @Override
            public ILog getLogHandler() {
                return HttpsChannelBase.this.getLogHandler();
            }
        };
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int eventType, Object data) {
                // Read once per event; a null listener drops the event.
                OnHttpsEventListener listener = mListener;
                if (listener != null) {
                    listener.onHttpEvent(eventType, data);
                }
            }
        });
        channel.getUrlString(url, formEncode(commands).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Pairs are joined with '&' in the map's order, each side URL-encoded as UTF-8, and a pair
     * with a null key or value is skipped: a mapped to 'x y' plus b mapped to null gives a=x+y. A
     * null or empty map gives an empty body.
     */
    private static String formEncode(Map<String, String> commands) {
        StringBuilder sb = new StringBuilder();
        if (commands != null) {
            for (Map.Entry<String, String> entry : commands.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this line is not
                    // reached in practice.
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }
}
