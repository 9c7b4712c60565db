package com.torbedor.network.net;

public interface OnHttpCacheAvailableListener {

    /**
     * Callback asking whether the cached content may be used.
     */
    boolean isCacheAvailable(String cacheContent);
}
