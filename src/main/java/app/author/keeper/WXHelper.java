/*
 * Wraps the WeChat open SDK's IWXAPI. createApi builds an instance for the app id from
 * AuthorHub.getWxAppId. The supports checks compare getWXAppSupportAPI against fixed minimum
 * levels and create an api when the caller passes null. toShareableUri turns a local image path
 * into a FileProvider content URI that the WeChat package can read, and keeps the plain path
 * whenever that cannot be done.
 */
package app.author.keeper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.Util;

import java.io.File;

public class WXHelper {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static final int MIN_SHARE_API_VERSION = 553779201;

    public static boolean supportsFileShare(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }
        int supportApi = api.getWXAppSupportAPI();

        return supportApi >= 654314752;
    }


    public static final IWXAPI createApi(Context context) {
        return WXAPIFactory.createWXAPI(context, AuthorHub.getWxAppId(
                context, AuthorHub.TYPE_WEIXIN));
    }

    /**
     * Returns imagePath unchanged when Util.isAboveAndroidR is false, file sharing is unsupported,
     * the path is empty or null, or the file does not exist; only an existing file gets a content
     * URI.
     */
    public static String toShareableUri(Context ctx, String imagePath, IWXAPI api) {
        if (!Util.isAboveAndroidR() || !supportsFileShare(ctx, api)) {
            return imagePath;
        }

        if (STR.isEmptyNull(imagePath)) {
            return imagePath;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            return imagePath;
        }

        // The authority is the package name plus ".fileprovider"; if no matching provider covers
        // this path, getUriForFile throws and the catch returns the plain path.
        String auth = ctx.getPackageName() + ".fileprovider";
        try {
            Uri contentUri = FileProvider.getUriForFile(ctx, auth, file);
            // Read access on this one URI is granted to the WeChat package so another app can open
            // the file.
            ctx.grantUriPermission(WECHAT_PACKAGE, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return contentUri.toString();
        } catch (Exception e) {
            // 任何失败都回退为原路径
            LOG.e(e);
            return imagePath;
        }
    }


    //判断微信app是否安装
    public static final boolean isInstalled(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }
        // False when no api could be made or WeChat is not installed.
        return (api == null || !api.isWXAppInstalled()) ? false : true;
    }

    /**
     * 判断是否能支持微信支付功能
     *
     * @param context     Context
     * @param api         IWXAPI
     * @return boolean
     */
    public static final boolean supportsPay(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }
        return api.getWXAppSupportAPI() >= 0x22000001;
    }


    //判断是否能支持微信分享功能
    public static final boolean supportsShare(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }
        return api.getWXAppSupportAPI() >= MIN_SHARE_API_VERSION;
    }

    //判断是否能支持微信授权功能
    public static final boolean supportsAuth(Context context, IWXAPI api) {
        if (api == null) {
            api = createApi(context);
        }
        return api.getWXAppSupportAPI() >= 620756993;
    }

    /**
     * The only helper here that calls registerApp, using the same app id the instance was created
     * with.
     */
    public static final IWXAPI createAndRegisterApi(Context context) {
        IWXAPI api = createApi(context);
        api.registerApp(AuthorHub.getWxAppId(context, AuthorHub.TYPE_WEIXIN));
        return api;
    }
}
