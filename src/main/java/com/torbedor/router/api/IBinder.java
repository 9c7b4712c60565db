/*
 * Routes are added only as a side effect of map(), which takes and returns nothing.
 */
package com.torbedor.router.api;

/**
 * A route table (TorbedorRouterMapping_*): map() registers its routes into Router.getInstance().
 */
public interface IBinder {
    void map();
}
