package com.torbedor.network.net;

public interface OnHttpCacheAvailableListener {

    /**
     * Callback asking, for one module name, whether a cache is available.
     */
    boolean isCacheAvailable(String moudle);
}
