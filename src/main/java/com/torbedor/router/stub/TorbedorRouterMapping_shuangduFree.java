/*
 * Registers two provider classes with the router, each under its own path. Each class is added
 * twice: once as a Class through addProvider and once by its name through addPath, so both lookups
 * share the same path string.
 */
package com.torbedor.router.stub;

import com.torbedor.ireadercartoon.MainProviderImpl;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

import o0.DeliveryProviderImpl;

public class TorbedorRouterMapping_shuangduFree implements IBinder {

    @Override
    public void map() {
        Router.getInstance().addProvider("/main/main/MainProviderImpl", MainProviderImpl.class);
        Router.getInstance().addPath("/main/main/MainProviderImpl", MainProviderImpl.class.getName());
        Router.getInstance().addProvider("/main/main/DeliveryProviderImpl", DeliveryProviderImpl.class);
        Router.getInstance().addPath("/main/main/DeliveryProviderImpl", DeliveryProviderImpl.class.getName());
    }
}
