/*
 * Registers every router mapping by calling map() on two binders in turn.
 */
package com.torbedor.router.stub;

public final class TorbedorRouterInit {
    public static final void init() {
        new TorbedorRouterMapping_shuangduFree().map();
        new TorbedorRouterMapping_base().map();
    }
}
