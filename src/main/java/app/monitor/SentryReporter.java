/*
 * Wraps the Sentry SDK with one-line capture helpers and two builders that turn a message into a
 * tagged error event. initSentry configures the SDK for the application. The before-send callback
 * it sets runs for every event and tags it with client, user, loaded plugin, process and top
 * activity details. Events captured before initSentry do not pass through that callback. Two small
 * helpers read the top activity name and the code field of a response.
 */
package app.monitor;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.utils.LOG;
import com.torbedor.ireadercartoon.IReaderApplication;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.Device;
import com.torbedor.utils.NetwarnConfirm;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.protocol.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SentryReporter {

    public static final String DSN_URL = "https://SENTRY_PUBLIC_KEY@sentry-app.example/86";

    /**
     * These wrappers pass straight to the static Sentry API; the hint variants forward an extra
     * object that before-send callbacks receive.
     */
    public static void captureEvent(SentryEvent event) {
        Sentry.captureEvent(event);
    }

    public static void captureEventWithHint(SentryEvent event, Object hint) {
        Sentry.captureEvent(event, hint);
    }

    public static void captureException(Throwable throwable) {
        Sentry.captureException(throwable);
    }

    public static void captureExceptionWithHint(Throwable throwable, Object hint) {
        Sentry.captureException(throwable, hint);
    }

    public static void captureMessage(String message) {
        Sentry.captureMessage(message);
    }

    public static void captureMessageWithLevel(String message, SentryLevel level) {
        Sentry.captureMessage(message, level);
    }

    public static void reportError(String errorMessage, String errType) {
        // The message is wrapped in a new Exception, so the event carries a throwable with the
        // stack of this call.
        Exception tr = new Exception(errorMessage);
        SentryEvent errorEvent = new SentryEvent();
        errorEvent.setThrowable(tr);
        errorEvent.setTag("error_event_type", errType);
        errorEvent.setLevel(SentryLevel.ERROR);
        captureEvent(errorEvent);
    }


    /**
     * Works like reportError but tags self_event_type. Each map entry becomes a warning
     * breadcrumb, with the key as category and the value as message; a null or empty map adds
     * none.
     */
    public static void reportEventWithBreadcrumbs(String errorMessage, String eventTag, Map<String, String> breadcrumbDatas) {
        Exception tr = new Exception(errorMessage);
        SentryEvent errorEvent = new SentryEvent();
        errorEvent.setThrowable(tr);
        errorEvent.setTag("self_event_type", eventTag);
        errorEvent.setLevel(SentryLevel.ERROR);
        if (breadcrumbDatas != null && !breadcrumbDatas.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = breadcrumbDatas.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                Breadcrumb breadcrumb = new Breadcrumb();
                breadcrumb.setCategory(item.getKey());
                breadcrumb.setMessage(item.getValue());
                breadcrumb.setLevel(SentryLevel.WARNING);
                errorEvent.addBreadcrumb(breadcrumb);
            }
        }
        captureEvent(errorEvent);
    }

    /**
     * Returns the top activity's class name, or a placeholder string when the stack has none.
     */
    public static String getTopActivityName() {
        String activityName = "activity is null";
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (null != topActivity) {
            activityName = topActivity.getClass().getName();
        }
        return activityName;
    }

    /**
     * -99 means the string could not be parsed as JSON; -98 means it parsed but has no usable code
     * field. For example, {"code":0} gives 0 and {} gives -98.
     */
    public static int parseResponseCode(String responseString) {
        int code = -99;
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            code = jsonObject.optInt("code", -98);
        } catch (Throwable e) {

        }
        return code;
    }

    public static void initSentry(Application application) {
        SentryAndroid.init(application, new Sentry.OptionsConfiguration<SentryAndroidOptions>() {
            @Override
            public void configure(@NonNull SentryAndroidOptions options) {
                options.setDsn(DSN_URL);
                options.setDebug(Boolean.FALSE);
                options.setEnvironment("AMarket:publish");
                options.setAnrEnabled(false);
                options.setEnableScopeSync(true);
                // System event breadcrumbs follow the privacy consent as read once here; a later
                // consent has no effect until the next init.
                options.setEnableSystemEventBreadcrumbs(NetwarnConfirm.isAgreePrivacyDialog());
                // Runs for every event before it is sent; returning the event rather than null
                // keeps it for delivery.
                options.setBeforeSend(new SentryOptions.BeforeSendCallback() {
                    @Override
                    public SentryEvent execute(@NonNull SentryEvent event, Object hint) {
                        event.setTag("channelid", Device.CUSTOMER_ID);                  // 客户id
                        event.setTag("clientsource", Device.PLATFORM_ID);               // 平台id
                        event.setTag("clientversion", Device.APP_UPDATE_VERSION);       // app的精确版本号

                        // 用户
                        try {
                            // Login data is read inside its own try, so a failure there still lets
                            // the event go out; the phone number is placed in the user's email
                            // field.
                            User user = new User();
                            event.setUser(user);
                            user.setUsername(ZYLoginUtil.getVisitorId());
                            user.setEmail(ZYLoginUtil.getPhoneNum());
                        } catch (Throwable e) {

                        }

                        // 插件
                        try {
                            // Each loaded plugin adds a tag named after the plugin that holds its
                            // version.
                            HashMap<String, Plug_Manifest> plugin = PluginManager.getLoadedDiffPlugin();
                            if (plugin != null && plugin.size() > 0) {
                                Iterator<Map.Entry<String, Plug_Manifest>> iterator = plugin.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Plug_Manifest> item = iterator.next();
                                    String pluName = item.getKey();
                                    double pluVer = item.getValue().getVersion();
                                    String version;
                                    // Whole-number versions drop the fraction: 3.0 becomes "3",
                                    // while 3.5 stays "3.5".
                                    if ((pluVer % 1 == 0)) {
                                        version = String.valueOf((long) pluVer);
                                    } else {
                                        version = String.valueOf(pluVer);
                                    }
                                    event.setTag(pluName, version);
                                }
                            }
                        } catch (Throwable e) {

                        }

                        // 进程
                        event.setTag("process", IReaderApplication.appPackageName);

                        // 顶部界面名称
                        String topFragment = getTopActivityName();
                        event.setTag("topfragment", topFragment);

                        // The full tag map is logged for every outgoing event.
                        LOG.I("SentryEvent_execute", "tags: " + event.getTags());

                        return event;
                    }
                });
            }
        });
    }
}
