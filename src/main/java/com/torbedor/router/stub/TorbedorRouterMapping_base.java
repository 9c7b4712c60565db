/*
 * Binds the one route path to a fragment class and, under the same path, to that class's fully
 * qualified name, so the router holds both forms of the entry.
 */
package com.torbedor.router.stub;

import com.torbedor.base.load.LoadPluginFragment;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_base implements IBinder {

    @Override
    public void map() {
        Router.getInstance().addFragment("/main/base/LoadPluginFragment", LoadPluginFragment.class);

        Router.getInstance().addPath("/main/base/LoadPluginFragment", com.torbedor.base.load.LoadPluginFragment.class.getName());

    }
}
