/*
 * Stand-in for the reader plugin's IReaderProvider (its APK is not here), registered by the
 * stand-in route table TorbedorRouterMapping_pluginwebdiff_reader_shortstory and reached through
 * Router ("/plugin/pluginwebdiff_reader_shortstory/ReaderProviderImpl"). It keeps what the host
 * hands it and opens books in the stand-in reader page ActivityCartoon.
 */
package com.torbedor.cartoonreader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.base.router.IDeliveryProvider;
import com.torbedor.base.router.IReaderProvider;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.router.api.Router;

import java.util.Map;

public class ReaderProviderImpl implements IReaderProvider {

    public static ClassLoader sClassLoader;
    public static Application sApplication;
    public static Handler sHandler;
    public static Map<String, Object> sBuildInfo;
    public static Thread sMainThread;
    public static boolean sNightMode;

    @Override
    public void initReader(ClassLoader classLoader) {
        sClassLoader = classLoader;
    }

    /**
     * Returns the host version the reader was built for.
     */
    @Override
    public String initBuildInfo(Application application, Handler handler, Map<String, Object> mapExtra) {
        sApplication = application;
        sHandler = handler;
        sBuildInfo = mapExtra;
        return String.valueOf(mapExtra.get("VERSION_NAME"));
    }

    /**
     * Opens the book in the reader page. A delivered book ("from_delivery") is reported as jumped to,
     * or as failed when there is no activity to open it from.
     */
    @Override
    public void openBook(Activity activity, int open_position, int chapter_id, String book_id, Bundle args) {
        boolean fromDelivery = args != null && args.getBoolean("from_delivery");
        IDeliveryProvider delivery = fromDelivery ? (IDeliveryProvider) Router.getInstance().getProvider(IDeliveryProvider.PATH) : null;
        if (activity == null) {
            if (delivery != null) {
                delivery.openBookFail(book_id, "no activity", -1);
            }
            return;
        }
        Intent intent = new Intent(activity, ActivityCartoon.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("cartoonId", book_id);
        intent.putExtra(BUNDLE_KEY_OPEN_POSITION, open_position);
        intent.putExtra(BUNDLE_KEY_CHAPTER_ID, chapter_id);
        activity.startActivity(intent);
        if (delivery != null) {
            delivery.jumpTOBookSuccess(book_id);
        }
    }

    /**
     * Returns the name of the activity the reader was started from.
     */
    @Override
    public String init(Thread thread, boolean nightMode, Application application, Activity activity) {
        sMainThread = thread;
        sNightMode = nightMode;
        sApplication = application;
        return activity == null ? null : activity.getClass().getName();
    }
}
