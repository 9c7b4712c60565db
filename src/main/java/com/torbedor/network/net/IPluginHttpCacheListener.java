package com.torbedor.network.net;

/**
 * Returning false makes HttpChannel delete the cached entry.
 */
public interface IPluginHttpCacheListener {
    /**
     * 验证缓存有效性
     *
     * @param cacheContent 缓存内容
     * @param extras       其他参数
     * @return {@code true} 缓存有效
     */
    <T> boolean isCacheAvailable(String cacheContent, Object... extras);
}
