/*
 * Stand-in for the reader plugin's route table (its APK is not here). Router.initPlugin finds it
 * by name through the plugin class loader, whose parent (the host loader) holds it.
 */
package com.torbedor.router.stub;

import com.torbedor.cartoonreader.ReaderProviderImpl;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_pluginwebdiff_reader_shortstory implements IBinder {

    @Override
    public void map() {
        Router.getInstance().addProvider("/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl", ReaderProviderImpl.class);
        Router.getInstance().addPath("/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl", ReaderProviderImpl.class.getName());
    }
}
