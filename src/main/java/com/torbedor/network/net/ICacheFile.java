/*
 * Contract for one cached response string that the HTTP channels load, save, close, delete, test
 * and time-stamp.
 */
package com.torbedor.network.net;

/**
 * 使用http请求时可以传入缓存文件的实现接口
 */
public interface ICacheFile {

    public abstract String load();

    public abstract boolean save(String data);

    public abstract void close();

    public abstract boolean delete();

    public abstract boolean exists();
    
    public abstract long getLastModifyTime();
}
