/*
 * Both methods receive the Postcard being navigated, so its uri, class and extras can be read
 * there.
 */
package com.torbedor.router.api;

/**
 * Told by Postcard.navigation whether the route was found and started, or lost.
 */
public interface RouterCallback {
    void onArrival(Postcard postcard);

    void onLost(Postcard postcard);
}
