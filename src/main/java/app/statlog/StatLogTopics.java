/*
 * Gathers the topic names that stat logs are sent under, as plain static strings that are read
 * each time they are used.
 */
package app.statlog;

/**
 * 统计日志的 topic。默认为正式环境的 topic，灰度环境由 DalbeRix.applyStatLogTopics 换成测试 topic。
 */
public class StatLogTopics {
    /**
     * None of these fields is final, so the environment switch can reassign them in place. Code
     * that reads a topic after the switch gets the new value. A topic copied into another variable
     * or field before the switch keeps the old one, so callers should read these fields when they
     * send, not cache them earlier.
     */
    public static String USER_STATIC = "android.ireader.user.static";
    public static String USER_BEHAVIOR = "android.ireader.user.behavior";
    public static String USER_BEHAVIOR_V2 = "android.ireader.user.behaviorv2";
    public static String EXCEPTION = "android.ireader.exception";
    public static String USER_FEEDBACK = "android.ireader.user.feedback";
    public static String NETWORKING_EXCEPTION = "android.ireader.networking.exception";
    public static String TREADER_USER_BEHAVIOR = "android.treader.user.behavior";
    public static String TREADER_EXCEPTION = "android.treader.exception";
    public static String CLICK_LOG = "android.ireader.clicklog";
    public static String LOCAL_TXT_UPLOAD = "android.ireader.localtxt.upload";
    public static String REALTIME_EVENT = "android.ireader.realtime.event";
    public static String USER_CLIENT_DATA = "android.ireader.user.clientdata";
    public static String USER_EXPERIENCE = "android.ireader.user.experience";
    public static String FAILED = "android.ireader.failed";
    public static String USER_CLICK = "ireader.user.click";
    public static String USER_CLICK_NRT = "ireader.user.clicknrt";
    public static String USER_SHOWN_RT = "ireader.user.shown.rt";
    public static String USER_SHOWN = "ireader.user.shown";
    public static String USER_RASH_PUSH = "user.rash.push";
    public static String USER_SETTING_STATUS = "android.user.setting.status";
    public static String USER_READ_RT = "client.user.read.rt";
    public static String USER_ALL_APPS = "ireader.user.allapps";
    public static String READING_PARTY_PLAY = "app.reading_party.play";
    public static String LIVE_AUDIENCE_FEED = "client.live.audience.feed";
    public static String LIVE_AUDIENCE_WATCH = "client.live.audience.watch";
    public static String SRV_CLIENT_REQUEST = "v6.srv.client.request";
    public static String USER_STAY_TIME = "client.user.staytime";
    public static String PHP_LAUNCH = "v6.php.launch";
}
