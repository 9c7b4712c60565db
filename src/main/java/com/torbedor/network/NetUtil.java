/*
 * Shortcut that answers whether the network is unusable, using the application-wide context.
 */
package com.torbedor.network;

import com.torbedor.utils.ContextUtils;

public class NetUtil {

    /**
     * True when the device has no connected network (NetWorkUtil tells).
     */
    public static boolean isNetInvalid() {
        // A null context makes getNetType return 0, not -1, so this then reports the network as
        // valid.
        return !NetWorkUtil.isNetworkAvailable(ContextUtils.getContext());
    }
}
