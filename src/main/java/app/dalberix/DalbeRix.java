/*
 * Chooses which backend environment the app talks to and writes the chosen hosts, statistics
 * topics, channel and version into shared static fields of URL, StatLogTopics and Device.
 * initEnvironment drives the whole flow: it reads stored choices through loadPrefs, sets base URLs
 * for the selected environment, lets a stored custom host replace the PHP base, switches to test
 * log topics when asked, and finally lets a JSON file on external storage override all of it. The
 * preference keys declared here are also written by DalbeRixPresenter, so both sides must agree on
 * each key's name and value type.
 */
package app.dalberix;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.network.URL;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.Device;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.iReader.hotfix.SDCARD;
import com.torbedor.utils.Util;
import com.torbedor.utils.ZYConfig;
import com.torbedor.utils.db.SPHelperTemp;

import app.statlog.StatLogTopics;
import app.user.UserInfoStore;

import java.io.File;

import org.json.JSONObject;

/**
 * 辅助类，用来配置不同的环境。
 */
public class DalbeRix {

    /**
     * The codes are plain ints stored in preferences; isValidUrlType accepts the whole range GRAY
     * to SANDBOX, so 2 also passes even though no constant names it.
     */
    public static class EnvType {

        /**
         * 灰度环境
         */
        public final static int GRAY = 1;

        /**
         * 生产环境，发布环境
         */
        public final static int RELEASE = 3;

        /**
         * 沙盒环境
         */
        public final static int SANDBOX = 4;

    }

    // SharedPreferences keys
    public static final String SP_FILE = "com.torbedor.iReader.dg.SP";
    public static final String KEY_URL_TYPE = "com.torbedor.iReader.UrlType";
    public static final String KEY_CONFIGURE = "com.torbedor.iReader.configure";
    public static final String KEY_CHANNEL = "com.torbedor.iReader.channel";
    public static final String KEY_INNER_VERSION = "com.torbedor.iReader.innerversion";
    public static final String KEY_CUSTOM_HOST = "com.torbedor.iReader.custom_host";
    public static final String KEY_TOPIC = "com.torbedor.iReader.topic";
    public static final String KEY_LOGIN_IGNORE = "com.torbedor.iReader.login_ignore";

    /**
     * Current environment code read by the switch in initEnvironment; loadPrefs replaces it only
     * with a value inside the valid range.
     */
    public static int urlType = EnvType.RELEASE;
    public static ZYConfig config = ZYConfig.RELEASE;
    /**
     * Index into urlMap used by applyUrlByIndex; it is loaded from preferences with no range
     * check.
     */
    public static int configure = 0;
    public static boolean enabled = true;
    /**
     * When non-empty, this host replaces both PHP base fields in applyUrlByIndex, whatever index
     * is passed.
     */
    public static String customHost = "";
    /**
     * Initialised from urlType at class load, so it starts as RELEASE; only the value GRAY makes
     * initEnvironment switch to test topics.
     */
    public static int topic = urlType;
    public static boolean loginIgnore = false;
    public static SparseArray<String> urlMap = new SparseArray<>();

    static {
        // The static block fills the map at class load, so lookups work before any other method
        // runs.
        initUrlMap();
    }

    /**
     * Keys run from 0 to 25 without gaps; applyUrlByIndex falls back to key 2 for any index
     * outside that range.
     */
    public static void initUrlMap() {
        urlMap.put(0, "http://preparetest.example");
        urlMap.put(1, "http://203.0.113.10:12345");
        urlMap.put(2, "http://203.0.113.20:12345");
        urlMap.put(3, "http://203.0.113.10:8810");
        urlMap.put(4, "http://203.0.113.10:8811");
        urlMap.put(5, "http://203.0.113.10:8812");
        urlMap.put(6, "http://203.0.113.10:8813");
        urlMap.put(7, "http://203.0.113.10:8814");
        urlMap.put(8, "http://203.0.113.10:8815");
        urlMap.put(9, "http://203.0.113.10:8816");
        urlMap.put(10, "http://203.0.113.10:8817");
        urlMap.put(11, "http://203.0.113.10:8818");
        urlMap.put(12, "http://203.0.113.10:8819");
        urlMap.put(13, "http://203.0.113.10:8820");
        urlMap.put(14, "http://203.0.113.10:8821");
        urlMap.put(15, "http://203.0.113.10:8822");
        urlMap.put(16, "http://203.0.113.10:8823");
        urlMap.put(17, "http://203.0.113.10:8824");
        urlMap.put(18, "http://203.0.113.10:8825");
        urlMap.put(19, "http://203.0.113.10:8826");
        urlMap.put(20, "http://203.0.113.10:8827");
        urlMap.put(21, "http://203.0.113.10:8828");
        urlMap.put(22, "http://203.0.113.10:8829");
        urlMap.put(23, "http://203.0.113.10:8830");
        urlMap.put(24, "http://203.0.113.20:12311");
        urlMap.put(25, "http://203.0.113.20:18801");
    }

    /**
     * 调用 UserInfoStore.clear() 后，延迟 200ms 退出应用
     */
    public static void exitAppDelayed(boolean immediately) {
        // Stored user info is cleared at once; the exit runs 200 ms later on the current handler's
        // thread.
        UserInfoStore.clear();
        HandlerUtil.getCurrHandler().postDelayed(new Runnable() {
            @Override public void run() {
                ActivityStack.getInstance().exitApp();
            }
        }, 200L);
    }

    public static void initEnvironment(boolean isStartFromWelcome) {
        // RELEASE always lies in the valid range, so urlType is reset to RELEASE here and
        // loadPrefs then replaces it only when a valid value is stored.
        if (isValidUrlType(EnvType.RELEASE)) {
            urlType = EnvType.RELEASE;
        }
        loadPrefs();
        // A stored value of 2 matches no case, so config and the URL fields keep whatever values
        // they already had.
        switch (urlType) {
            case EnvType.RELEASE:
                config = ZYConfig.RELEASE;
                useReleaseUrls();
                break;
            case EnvType.GRAY:
                useGrayUrls();
                config = ZYConfig.GRAY;
                break;
            case EnvType.SANDBOX:
                config = ZYConfig.SANDBOX;
                useSandboxUrls();
                break;
            default:
                break;
        }
        // This must follow the switch because the use*Urls methods overwrite URL_BASE_PHP; with
        // customHost non-empty, applyUrlByIndex ignores configure and writes the custom host into
        // both PHP base fields.
        if (!TextUtils.isEmpty(customHost)) {
            applyUrlByIndex(configure);
        }

        if (topic == EnvType.GRAY) {
            applyStatLogTopics();
        }

        // Reading the file last lets its values override everything taken from preferences above.
        loadConfigFile();
        logSandboxEnv(urlType, isStartFromWelcome);
    }

    /**
     * With customHost empty the index picks a map entry: index 5 gives entry 5, while index -1 or
     * 30 is not a key and gives entry 2.
     */
    public static void applyUrlByIndex(int index) {
        if (TextUtils.isEmpty((customHost))) {
            URL.URL_BASE_PHP = urlMap.indexOfKey(index) >= 0 ? urlMap.get(index) : urlMap.get(2);
            URL.URL_BASE_PHP_WEB_ROOT =
                urlMap.indexOfKey(index) >= 0 ? urlMap.get(index) : urlMap.get(2);
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_PHP_WEB_ROOT = customHost;
        }
    }

    /**
     * Overwrites the shared topic names with test-prefixed ones; no method in this class puts the
     * previous names back.
     */
    public static void applyStatLogTopics() {
        StatLogTopics.USER_STATIC = "test.android.ireader.user.static";
        StatLogTopics.USER_BEHAVIOR = "test.android.ireader.user.behavior";
        StatLogTopics.USER_BEHAVIOR_V2 = "test.android.ireader.user.behaviorv2";
        StatLogTopics.EXCEPTION = "test.android.ireader.exception";
        StatLogTopics.USER_FEEDBACK = "test.android.ireader.user.feedback";
        // 网络异常上报
        StatLogTopics.NETWORKING_EXCEPTION = "test.android.ireader.networking.exception";
        StatLogTopics.TREADER_USER_BEHAVIOR = "test.android.treader.user.behavior";
        StatLogTopics.TREADER_EXCEPTION = "test.android.treader.exception";
        // 点击记录
        StatLogTopics.CLICK_LOG = "test.android.ireader.clicklog ";
        StatLogTopics.LOCAL_TXT_UPLOAD = "test.android.ireader.localtxt.upload";
        // 实时统计上报
        StatLogTopics.REALTIME_EVENT = "test.android.ireader.realtime.event";
        StatLogTopics.USER_CLIENT_DATA = "test.android.ireader.user.clientdata";
        StatLogTopics.USER_EXPERIENCE = "test.android.ireader.user.experience";
        StatLogTopics.FAILED = "test.android.ireader.failed";

        StatLogTopics.USER_CLICK = "test.ireader.user.click";
        StatLogTopics.USER_CLICK_NRT = "test.ireader.user.clicknrt";
        StatLogTopics.USER_SHOWN_RT = "test.ireader.user.shown.rt";
        StatLogTopics.USER_SHOWN = "test.ireader.user.shown";
        StatLogTopics.USER_RASH_PUSH = "test.user.rash.push";
        StatLogTopics.USER_SETTING_STATUS = "test.android.user.setting.status";
        StatLogTopics.USER_READ_RT = "test.client.user.read.rt";
        StatLogTopics.USER_ALL_APPS = "test.ireader.user.allapps";
        StatLogTopics.READING_PARTY_PLAY = "test.app.reading_party.play";
        StatLogTopics.LIVE_AUDIENCE_FEED = "test.client.live.audience.feed";
        StatLogTopics.LIVE_AUDIENCE_WATCH = "test.client.live.audience.watch";
        StatLogTopics.SRV_CLIENT_REQUEST = "test.v6.srv.client.request";
        StatLogTopics.USER_STAY_TIME = "test.client.user.staytime";
        StatLogTopics.PHP_LAUNCH = "test.v6.php.launch";
    }

    public static final void logConfig() {
        LOG.E("JDOE", "DalbeRix # config()  false");
    }

    /**
     * Before initEnvironment runs this returns the initial RELEASE value; every call also writes
     * two log lines.
     */
    public static ZYConfig getConfig() {
        logConfig();
        LOG.E("JDOE", "DalbeRix # getConfig()  mZyConfig:" + config);
        return config;
    }

    public static void loadConfigFile() {
        // The file name is appended directly to the storage directory string, so that string must
        // already end with a separator.
        String path = SDCARD.getStorageDir() + "dg.dg";

        if (!(new File(path).exists())) {
            return;
        }

        String result = Util.readJson(path);
        // A missing file or empty content returns with no field changed.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(result);

            // Channel and version are applied before the huidu check, so they take effect in both
            // branches.
            applyChannelAndVersion(obj);

            String hdStr = obj.optString("huidu", "");
            int cv = obj.optInt("configure", -1);

            // Only the exact string "true" takes this branch; a missing key yields "" and goes to
            // the release branch.
            if ("true".equals(hdStr)) {
                // -1 means the configure key is absent or explicitly set to -1.
                if (cv == -1) {
                    useGrayUrls();
                } else {
                    useReleaseUrls();
                }

                // This overwrites the URL_BASE_PHP just set above, so from use*Urls only
                // URL_UC_BASE survives; with cv of -1 and no custom host, map entry 2 is used.
                applyUrlByIndex(cv);

                // The file lies on shared storage, so only a debug-config build takes a base host from it.
                String base = obj.optString("base", "");
                if (!TextUtils.isEmpty(base) && APPUtil.IS_DG_CONFIG) {
                    URL.URL_BASE_PHP = base;
                    URL.URL_BASE_PHP_WEB_ROOT = base;
                }

                applyStatLogTopics();

            } else {
                // Any other huidu value resets URL_BASE_PHP and URL_UC_BASE to release values even
                // if preferences chose another environment or a custom host; URL_BASE_PHP_WEB_ROOT
                // keeps its earlier value.
                useReleaseUrls();
            }
        } catch (Exception e) {
            // On a parse failure nothing is applied; a failure after parsing leaves the changes
            // made before it in place.
            LOG.E("DalbeRix", e.toString());
        }
    }

    /**
     * Only non-empty values overwrite the Device fields, so absent keys leave the current channel
     * and version unchanged.
     */
    public static void applyChannelAndVersion(JSONObject obj) {
        String channel = obj.optString("channelId", "");
        String innerVersion = obj.optString("versionId", "");
        if (!TextUtils.isEmpty(channel)) {
            Device.CUSTOMER_ID = channel;
        }
        if (!TextUtils.isEmpty(innerVersion)) {
            Device.APP_UPDATE_VERSION = innerVersion;
        }
    }

    public static String getChannel() {
        SharedPreferences sp = ContextUtils.getContext()
            .getSharedPreferences(SP_FILE, SPHelperTemp.getPreferenceMode());
        // Returns the stored channel, or the current Device.CUSTOMER_ID when none is stored.
        return sp.getString(KEY_CHANNEL, Device.CUSTOMER_ID);
    }

    /**
     * Each getter uses the field's current value as its default, so an absent key leaves that
     * field unchanged.
     */
    public static void loadPrefs() {
        SharedPreferences sp = ContextUtils.getContext()
            .getSharedPreferences(SP_FILE, SPHelperTemp.getPreferenceMode());
        int type = sp.getInt(KEY_URL_TYPE, urlType);
        if (isValidUrlType(type)) {
            urlType = type;
        }
        // The default here is the urlType just loaded, so with no stored topic it follows the
        // environment: a stored GRAY type with no topic yields topic GRAY and test topics.
        int topicType = sp.getInt(KEY_TOPIC, urlType);
        if (isValidUrlType(topicType)) {
            topic = topicType;
        }
        // configure and customHost are taken as stored, without validation.
        configure = sp.getInt(KEY_CONFIGURE, configure);
        customHost = sp.getString(KEY_CUSTOM_HOST, customHost);
        loginIgnore = sp.getBoolean(KEY_LOGIN_IGNORE, loginIgnore);
        // Stored channel and version replace the Device values here; loadConfigFile may replace
        // them again later.
        Device.CUSTOMER_ID = sp.getString(KEY_CHANNEL, Device.CUSTOMER_ID);
        Device.APP_UPDATE_VERSION = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
    }

    public static boolean isValidUrlType(int urlType) {
        // Accepts 1 to 4 inclusive; for example 0 and 5 are rejected and the caller keeps its
        // previous value.
        return urlType >= EnvType.GRAY && urlType <= EnvType.SANDBOX;
    }

    /**
     * Sets only the PHP base and UC base; URL_BASE_PHP_WEB_ROOT is left as it was.
     */
    public static void useReleaseUrls() {
        URL.URL_BASE_PHP = "https://base.example";
        URL.URL_UC_BASE = "https://uc.example";
    }

    public static void useGrayUrls() {
        URL.URL_BASE_PHP = "https://base.example";
        URL.URL_UC_BASE = "https://uc.example";
    }

    public static void useSandboxUrls() {
        URL.URL_BASE_PHP = "https://sandbox.example";
        URL.URL_UC_BASE = "https://sandbox.example";
    }

    /**
     * Both arguments are ignored; the method only writes a fixed debug log line.
     */
    public static void logSandboxEnv(int envType, boolean isStartFromWelcome) {
        LOG.D("sandboxEnv", "非测试环境，无需处理");
    }

    public static final void doNothing() {}
}
