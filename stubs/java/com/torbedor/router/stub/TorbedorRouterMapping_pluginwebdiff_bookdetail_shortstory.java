/*
 * Stand-in for the book detail plugin's route table (its APK is not here). Router.initPlugin finds
 * it by name through the plugin class loader, whose parent (the host loader) holds it.
 */
package com.torbedor.router.stub;

import com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_pluginwebdiff_bookdetail_shortstory implements IBinder {

    @Override
    public void map() {
        Router.getInstance().addFragment("/plugin/pluginwebdiff_bookdetail_shortstory/details", BookDetailFragment.class);
        Router.getInstance().addPath("/plugin/pluginwebdiff_bookdetail_shortstory/details", BookDetailFragment.class.getName());
    }
}
