/*
 * Abstraction that supplies the current network type to whoever holds an instance.
 */
package com.torbedor.net;

public interface INetWork {
    /**
     * -1 when there is no network.
     */
    int getNetWorkType();
}
