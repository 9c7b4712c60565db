/*
 * Gathers the app's shared constant values in one holder with no methods and no mutable state: key
 * names for persisted settings and flags, intent and broadcast action strings with their extra
 * names, link prefixes matched against content text, file names and suffixes, and small int or
 * byte codes for book types, fee states, page-turn effects and data types. All but one field are
 * compile-time constants, which Java copies into every class that reads them, so changing a value
 * only takes effect in callers after they are recompiled. IREADER_RUN_TIMES is the exception,
 * built by concatenation with a field of Device. Numeric codes in the same group are compared by
 * value, so two constants must not share a value unless they are meant to be the same case.
 */
package com.torbedor.utils;

/**
 * Every member is public static final and is read as CONSTANT.NAME, without creating an instance.
 * For string keys the value, not the constant's name, is what ends up stored or sent, so renaming
 * a constant is harmless while editing its value stops code from finding data written under the
 * old text.
 */
public class CONSTANT {
	/**
	 * Display label for the bookshelf group that holds every book.
	 */
	public static final String ALLBOOK = "全部图书";
	/**
	 * Written out as a literal rather than built from ALLBOOK, so editing one does not change the
	 * other. A parser reading it must accept the names and values inside the braces unquoted,
	 * exactly as written. Its classType of 0 is the only type it lists.
	 */
	public static final String ALLBOOK_TYPE = "[{className:全部图书,classType:0}]";

	public static final String AIRI_APPKEY = "YOUR_AIRI_APPKEY";

	/********* TAG **********/
	public static final String NET_WARN_KEY = "net_warn_key";
	public static final String NET_WARN_DISAGREE_KEY = "net_warn_disagree_key";
	public static final String PRIVACYDIALOG_DISAGREE_KEY = "privacydialog_disagree_key";
	public static final String APP_CONFIRM_PRIVACY = "agree_privacy";
	/**
	 * This key and PRIVACY_DIALOG_HAS_CLICK use the same words in a different order, so they are
	 * two separate strings; a value written under one is never returned when reading the other.
	 */
	public static final String HAS_CLICK_PRIVACY_DIALOG = "has_click_privacy_dialog";
	public static final String PRIVACY_DIALOG_HAS_CLICK = "privacy_dialog_has_click";

	public static final String APPLY_SKIN_FLAG = "apply_skin_flag_about";

	public static final String JSON_ADD_BOOKSHELF_ONLY = "jsonClientAddToBookshelfOnly";
	public static final String ADD_BOOK_LIST = "add_to_shelf_booklist";

	public static final String KEY_SETTING_SENDIDEA_ONLYFORSELF = "setting_sendidea_onlyforself";

	/**
	 * IS_OLD_USER and OLD_USER_AND_FIRST_SHOW are int codes, while OLD_USR_AND_FIRST_SHOW two
	 * lines below is a String key with a nearly identical name; the codes are values to store or
	 * compare, the key is where one is stored.
	 */
	public static final int IS_OLD_USER = 1;
	public static final int OLD_USER_AND_FIRST_SHOW = 3;
	public static final String OLD_USR_AND_FIRST_SHOW = "oldUsrAndFirstShow";
	
	/**
	 * The stored text is navPosition, which does not echo the constant's name, so a search of
	 * saved data for TAB_POSITION finds nothing.
	 */
	public static final String TAB_POSITION = "navPosition";
	public static final String KEY_CHANGE_TAB_POSITION = "change_position";
	/********* err - offset **********/
	public static final int INVALID = -9527;

	/********* mode-shift **********/
	public static final int MODE_SHIFT = 30;

	/********* local broadcast action **********/
	public static final String BROADCAST_CUR_PLAY_STATUS = "broadcast_cur_play_status";
	/**
	 * These broadcast actions are plain words, unlike BROADCAST_SMS_SEND_RESULT, which uses a
	 * dotted, package-style name; any receiver must register the exact same string, because action
	 * matching is by string equality.
	 */
	public static final String BROADCAST_PLAY_STATUS = "broadcast_play_status";
	/**
	 * The only action in this group written in dotted, package-style form; its text must match the
	 * action a receiver filters on, character for character.
	 */
	public static final String BROADCAST_SMS_SEND_RESULT = "com.torbedor.iReader.smssendresult";
	public static final String BROADCAST_PLAY_SHOW_OR_HIDE = "broadcast_play_show_or_hide";
	
	/********* 朗读相关 **********/
	public static final String BROADCAST_TTS_CLOSE_FLOAT = "broadcast_tts_close_float";

	/********* Notification Action **********/
	public static final String NOTIFICATION_ACTION_TTS_EXIT = "com.torbedor.iReader.tts.exit";
	/**
	 * Each notification action has its own string. Android's Intent.filterEquals compares actions,
	 * so PendingIntents built from different actions stay distinct instead of replacing one
	 * another. The eight NOTIFICATION_ACTION values, TTS_EXIT through SEND_TALK, all share one
	 * dotted prefix.
	 */
	public static final String NOTIFICATION_ACTION_TTS_PLAY = "com.torbedor.iReader.tts.play";
	public static final String NOTIFICATION_ACTION_SUBSCRIBE_EXIT = "com.torbedor.iReader.subscribe.media.exit";
	public static final String NOTIFICATION_ACTION_SUBSCRIBE_PLAY = "com.torbedor.iReader.subscribe.media.play";
	public static final String NOTIFICATION_ACTION_VOICE_EXIT = "com.torbedor.iReader.voice.media.exit";
	public static final String NOTIFICATION_ACTION_VOICE_PLAY = "com.torbedor.iReader.voice.media.play";
	public static final String NOTIFICATION_ACTION_VOICE_CLICKCONTENT = "com.torbedor.iReader.voice.media.clickcontent";
	public static final String NOTIFICATION_ACTION_SEND_TALK = "com.torbedor.iReader.send.talk";

	/*********NEW USER********/
	public static final String SHOW_FIRST_FILE_SUFFIX = "oduf";
	/**
	 * Key for the bold-text flag, placed in the new-user group.
	 */
	public static final String SHOULD_SHOW_BOLD = "show_bold";
	
	
	/**
	 * Two-state finish flag: 0 unfinished, 1 finished. An int field left at its default 0
	 * therefore reads as unfinished.
	 */
	public static final int OVER_STATE_UNFINISHED = 0;
	public static final int OVER_STATE_FINISHED = 1;
	/**
	 * Names that tell bookshelf cover kinds apart. They are compared as strings, so
	 * BOOKSHELF_FOLDER_BOOK_COVER must be matched by its exact text, bookself_folder_ebook_cover,
	 * whose spelling differs from its neighbours.
	 */
	public static final String BOOKSHELF_RECOMMEND_BOOK = "recommend_ebook";
	public static final String BOOKSHELF_FOLDER_COVER = "bookshelf_folder_cover";
	public static final String BOOKSHELF_FOLDER_BOOK_COVER = "bookself_folder_ebook_cover";
	public static final String BOOKSHELF_EBOOK_COVER = "bookshelf_ebook_cover";
	public static final String BOOKSHELF_RECOMMEND_AD = "recommend_ad";
	public static final String BOOKSHELF_PLUS_COVER = "bookshelf_plus_cover";
	/**
	 * Width and height stored as two ints, not as a ratio. A caller that needs their proportion
	 * must divide in floating point: 106 / 96 in int arithmetic gives 1, while 106f / 96f gives
	 * about 1.104.
	 */
	public static final int COVER_WID = 106;
	public static final int COVER_HEI = 96;
	/**
	 * Both extensions include the leading dot, so "cover" + IMG_PNG gives "cover.png".
	 * SHOW_FIRST_FILE_SUFFIX has no dot, so appending it gives "nameoduf" unless the caller adds
	 * one.
	 */
	public static final String IMG_PNG = ".png";
	public static final String IMG_JPG = ".jpg";
	public static final String BOOKSHELF_MENU_BUTTON = "bookshelf_menu_button";
	public static final String BOOKSHELF_SIDEBAR_BUTTON = "bookshelf_sidebar_button";
	public static final String BOOKSHELF_SEARCH_BUTTON = "search_button";
	/**
	 * Bookstore state keys. BOOK_STORE_IS_SCROLL_TO_TOP stores the text isScrollToTop, with no
	 * bookStore prefix, so it shares one namespace with every other key in the same store or
	 * bundle.
	 */
	public static final String BOOK_STORE_SELECTED_POSITION = "bookStoreSelectedPosition";
	public static final String BOOK_STORE_NEED_UPDATE_CHANNEL = "bookStoreNeedUpdateChannel";
	public static final String BOOK_STORE_IS_SCROLL_TO_TOP = "isScrollToTop";
	public static final String BOOK_STORE_TAB_KEY = "navBookStoreTabKey";
	public static final String NEW_USER_PREFERENCE_VIEW_SHOWING = "new_user_prefer_view_showing";
	
	
	/**
	 * Keys for Bundle values passed between screens. Bundle keys are case-sensitive, so the stored
	 * spelling jumpChanelBundle must be used exactly as written.
	 */
	public static final String JUMP_CHANNEL_BUNDLE = "jumpChanelBundle";
	public static final String LOCK_SCREEN_BUNDLE = "lock_screen_bundle";

	/**
	 * Setting keys for turning display features off. Their values must stay fixed once released,
	 * because a changed value makes earlier saved choices unreachable; for example, the stored
	 * text for KEY_DISABLE_ANIMATION is DisableAntimation, and that exact text has to be kept.
	 */
	public static final String KEY_DISABLE_COVER_FLOW = "DisableCoverFlow";
	public static final String KEY_DISABLE_SHELF_COVER = "DisableShelfCover";
	public static final String KEY_DISABLE_ONLINE_COVER = "DisableOnlineCover";
	public static final String KEY_DISABLE_NOTIFICATION = "DisableNotification";
	public static final String KEY_NET_PUBLIC_SWITCH_DATE = "NetPublicSwitch";
	public static final String KEY_DISABLE_ANIMATION = "DisableAntimation";
	public static final String KEY_BOOK_REAL_COVER = "key_book_real_cover";
	public static final String KEY_COVER_PATH = "key_cover_path";
	/**
	 * Four separate upload keys. Each reads and writes its own entry, so a flag set under one of
	 * them is not seen when reading any of the others. The last one's value is the short text
	 * upsk71.
	 */
	public static final String KEY_UPLOAD_SEND_BOOK_DATA = "uploadSendBookData";
	public static final String KEY_UPLOAD_SEND_BOOK_DATA_V5400 = "uploadSendBookDataV5400";

	public static final String KEY_UPLOAD_SEND_BOOK_DATA_V7800 = "uploadSendBookDataV7800";

	public static final String KEY_UPLOAD_SEND_BOOK_DATA_V71000 = "upsk71";

	/**
	 * Account and app settings keys follow. Several values, such as AT or UserID, are short, so
	 * adding a new key to the same store means checking that its text does not repeat an existing
	 * value.
	 */
	public static final String KEY_UPLOAD_CRASHLOG = "key_upload_crashlog";
	public static final String KEY_ZYEID = "UserZy";
	public static final String KEY_LAUNCH_INTERVAL = "APP_LAUNCH_INTERVAL";
	public static final String KEY_VERSION_CHECK_DATE = "VersionCheckDate";
	public static final String KEY_BOOKSHELF_READMODE = "BookShelfSortMode";
	public static final String KEY_IS_SHOW_UPDATE_INFO = "IsShowUpdateInfo";
	public static final String KEY_VERSION_LASTEST = "VersionLastest";
	public static final String KEY_VERSION_URL = "VersionURL";
	public static final String KEY_VERSION_INFO = "VersionInfo";
	public static final String KEY_ENABLE_DRAW_LINEAREA = "EnableDrawLineArea";
	public static final String KEY_ENABLE_DRAW_SECTAREA = "EnableDrawSectArea";
	public static final String KEY_ENABLE_DRAW_RENDERAREA = "EnableDrawRenderArea";
	public static final String KEY_ENABLE_DRAW_MARGINAREA = "EnableDrawMarginArea";
	public static final String KEY_FONTS_PACKAGE_VER = "fonts_package_ver";
	public static final String KEY_AUTO_DOWNLOAD_FONT = "atuo_download_font";
	public static final String KEY_EPUB_CHANGE_FONT = "EpubChangeFont";
	public static final String KEY_IDEA_SWITCH = "key_idea_switch";
	public static final String KEY_IDEA_TASK_NEVER_TIP = "key_idea_task_never_tip";
	public static final String KEY_USERID = "UserID";
	public static final String KEY_PASSWORD = "Password";
	public static final String KEY_PHONE = "UserPhone";
	/**
	 * The stored key is just the two letters AT, so any other key with that exact text in the same
	 * store would overwrite this entry.
	 */
	public static final String KEY_ACCOUNT_TOKEN = "AT";
	public static final String KEY_AVATAR = "UserAvatar";
	/**
	 * The stored text is KEY_AVATAR_MODIFIED, which differs from the constant's name.
	 */
	public static final String KEY_AVATAR_LAST_MODIFIED = "KEY_AVATAR_MODIFIED";
	public static final String KEY_NICKNAME = "Nickname";
	public static final String KEY_USERNAME = "UserName";
	public static final String KEY_USERTYPE = "UserType";
	public static final String KEY_WLAN_MAC = "wlan_mac_address";
	/**
	 * The stored text is first_login, even though the constant is named for cloud login.
	 */
	public static final String KEY_FROM_CLOUD_LOGIN = "first_login";
	public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
	public static final String KEY_TTS_ENGINE = "KEY_TTS_ENGINE";
	public static final String KEY_VERSION_APPID = "VersionAppID";
	public static final String KEY_VERSION = "iReader_version";
	public static final String KEY_VERSION_CODE = "iReader_version_code";
	public static final String KEY_HAS_ADD_SHORTCUT = "HasAddShorCut";
	public static final String KEY_VERSION_UPDATE_TYPE = "Version_Update_Type";
	public static final String KEY_RECOMMEND_HAS_CLICKED = "RecommendClicked";
	public static final String KEY_SP_UNINSTALL_INFO = "UninstallInfo";
	public static final String KEY_VERSION_TIP_DATE = "VersionTipDate";
	public static final String KEY_ALIPAY_ACCESSCODE = "Alipayaccesscode";
	/**
	 * Ends with an underscore, which marks it as a prefix for keys built by appending more text;
	 * for example, appending 7 gives PresenerceKey_7.
	 */
	public static final String KEY_PRESENERCE_KEY = "PresenerceKey_";
	public static final String KEY_SOFT_UPDATE_URL = "updateURL";
	public static final String KEY_SCREEN_OFF_MIN = "ScreenOffMinKey";
	public static final String KEY_SCREEN_OFF_HOUR = "ScreenOffHourKey";
	public static final String KEY_SCREEN_BRIGHTNESS = "ScreenBrightness";
	public static final String KEY_SCREEN_BRIGHTNESS_STEP = "ScreenBrightnessStep";
	public static final String KEY_MSG_BANNER = "EnableMsgBanner";
	public static final String KEY_BOOK_RECOMMEND_DELAY = "BookRecommendUpdateDelay";
	public static final String KEY_GOTO_STORE_REMIND_TIME = "goto_store_remind_time";
	public static final String KEY_LOGIN_REMIND_TIME = "login_remind_time";
	public static final String KEY_URL_RESTORE = "Url_Restore";
	public static final String KEY_URL_BACKUP = "Url_BackUp";
	public static final String KEY_PUSH_SWITCH = "EnablePush";
	public static final String KEY_APP_LOCK_SWITCH = "EnableAppLock";
	public static final String KEY_APP_LOCK_PASSWORD = "AppLockPassword";
	/**
	 * Eye-protection settings: the existing comments mark the night switch, its automatic switch,
	 * the colour mode, the depth, the dimming and whether the user adjusted the strength by hand.
	 * KEY_PROTECT_EYES_COLOR carries no comment, and its value is simply its own name.
	 */
	public static final String KEY_NIGHT = "EnableNight";// 夜间护眼开关
	public static final String KEY_AUTO_NIGHT_MODE = "AutoNightMode";// 夜间护眼-自动开关
	public static final String KEY_PROTECT_EYES_MODE = "KEY_PROTECT_EYES_MODE";// 护眼色彩模式
	public static final String KEY_PROTECT_EYES_COLOR = "KEY_PROTECT_EYES_COLOR";
	public static final String KEY_PROTECT_EYES_DIM = "KEY_PROTECT_EYES_DIM";// 护眼深度
	public static final String KEY_PROTECT_EYES_INTENSITY = "KEY_PROTECT_EYES_INTENSITY";// 亮度调节暗度
	public static final String KEY_PROTECT_EYES_POP = "KEY_PROTECT_EYES_POP";// 用户是否手动调整过浓度
	public static final String KEY_STATUS_BAR_TYPE = "KEY_STATUS_BAR_TYPE";

	public static final String KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL = "KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL";

	/**
	 * Key for the first bookshelf load of a new user; its stored text abbreviates the name to
	 * newuser_first_loadshelf.
	 */
	public static final String KEY_NEW_USER_FIRST_LOAD_BKSHELF = "newuser_first_loadshelf";

	public static final String SELECTED_RESULT = "selected_result";

	/**
	 * These strings serve as keys or status values compared with equals, so case and underscores
	 * must match exactly.
	 */
	public static final String STATUS_SHOW_NEW_USER_BOOK_DETAIL = "status_show_new_user_book_detail";
	public static final String KEY_FROM_TYPE = "key_from_type";
	public static final String IS_NEW_USER_BY_GROUP_INFO = "is_new_user_by_group_info";

	/********* COMIC Read SETTING **********/
	public static final String KEY_MAXREADMODE = "MaxReadMode";
	/**
	 * Reader-skin key. Its stored text, ReaderTheme, is not prefixed with Comic even though it
	 * sits in the comic settings group.
	 */
	public static final String KEY_READER_SKIN = "ReaderTheme";
	public static final String KEY_COMIC_READMODE = "ComicReadMode";

	/********* Comic Read SETTING **********/
	public static final String KEY_CARTOON_READMODE = "CartoonReadMode";
	/**
	 * Cartoon settings keys. Several stored values, such as ScreenPortrait, SensorEnable and
	 * DclickZoomable, carry no cartoon prefix, so their text must not be reused by keys in other
	 * groups that share the same store.
	 */
	public static final String KEY_CARTOON_SCREENPORTRAIT = "ScreenPortrait";
	public static final String KEY_CARTOON_NET_ALERT = "cartoon_net_alert";
	public static final String KEY_CARTOON_MENUGUIDE_FUNCTION = "MenuGuideFunction";
	public static final String KEY_CARTOON_MENUGUIDE_P = "MenuGuide_p";
	public static final String KEY_CARTOON_MENUGUIDE_L = "MenuGuide_l";
	public static final String KEY_CARTOON_DANMU = "bookCartoon_danmu";
	public static final String KEY_CARTOON_SENSOR_ENABLE = "SensorEnable";
	public static final String KEY_CARTOON_DOUBLE_CLICK_ZOOMABLE = "DclickZoomable";
	public static final String KEY_CARTOON_CHAPTER_DOWN = "CartoonGuideChapterDownload";

	/********* GEN SETTING **********/
	public static final String KEY_GEN_BOOK_LIBRARY = "BookLibrary";
	/**
	 * General settings keys. Their values, such as IconType, are plain words without a group
	 * prefix.
	 */
	public static final String KEY_GEN_ICON_TYPE = "IconType";
	public static final String KEY_GEN_LAST_BROWSE_DIR = "LastBrowseDir";
	public static final String KEY_GEN_BACKUP_PATH = "BackupPath";

	/********* FileBrowser SETTING **********/
	public static final String KEY_FILEBROWSER_SORT_TYPE = "FileBrowserSortType";
	/**
	 * Sort and filter keys for two separate views; the file browser and the recent list each store
	 * their choices under distinct text.
	 */
	public static final String KEY_FILEBROWSER_FILTER_TYPE = "FileBrowserFilterType";
	public static final String KEY_RECENTLISt_SORT_TYPE = "RecentListSortType";
	public static final String KEY_RECENTLIST_FILTER_TYPE = "RecentListFilterType";

	// key debug mode
	public static final String KEY_KEEP_SCREEN_ON = "KeepScreenOn";
	/**
	 * Debug switches such as these are read by string key; their values are the plain words
	 * BitmapEdger and OnlineShowImage.
	 */
	public static final String KEY_BITMAP_EDGER = "BitmapEdger";
	public static final String KEY_ONLINE_SHOW_IMAGE = "OnlineShowImage";

	/**
	 * Flags recording a one-time initialization; each has its own key, so clearing one does not
	 * reset the other.
	 */
	public static final String KEY_FILE_DOWNLOAD_INIT = "FileDownloadInit";
	public static final String KEY_FIRST_AD_MANAGER_INIT = "admanager_first_init";

	// 书城相关
	public static final String INTENT_DATA_CHANNEL_KEY = "intent_data_channel_key";
	/**
	 * Value for INTENT_DATA_CHANNEL_KEY that selects the main tab.
	 * INTENT_ACTION_BOOKSTORE_CHANNEL_KEY beside it is an action string in dotted form, not an
	 * extra name.
	 */
	public static final String INTENT_DATA_CHANNEL_VALUE_MAIN = "maintab";
	public static final String INTENT_ACTION_BOOKSTORE_CHANNEL_KEY = "com.torbedor.iReader.common.channelkey";
	public static final String KEY_CHANNEL_VIP = "ch_vip";
	public static final String SP_CHECK_REFRESH_NEWVIP_CHANNEL = "sp_check_refresh_newvip_channel";
	/**
	 * An int message code. If it is sent to a handler alongside other codes, every code that
	 * handler reads must have a different value.
	 */
	public static final int MSG_JUMP_TO_BOOKSTORE_INDEX_SCHEME_FOR_PLUGIN = 91004333;

	public static final String KEY_COMMUNITY_TIP_SWITCH = "EnableCommunityTip";

	// BookRichPages
	public static final String KEY_HVLAYOUT = "KEY_HVLAYOUT";
	/**
	 * Page-related keys. Each value repeats the constant's own name, so here the stored text and
	 * the constant name match.
	 */
	public static final String KEY_PRIVACY_ACTION = "KEY_PRIVACY_ACTION";
	public static final String KEY_SIGN_BUTTON_ICON_URL = "KEY_SIGN_BUTTON_ICON_URL";
	public static final String KEY_SIGN_BUTTON_TXT = "KEY_SIGN_BUTTON_TXT";
	public static final String KEY_SIGN_BUTTON_URL = "KEY_SIGN_BUTTON_URL";
	public static final String KEY_SIGN_BUTTON = "KEY_SIGN_BUTTON";
	public static final String KEY_SIGN_TIP = "KEY_SIGN_TIP";
	/* THIRDPARTY FONT UT JSON KEY */
	public static final String KEY_UZIP_NotoSerif = "KEY_UZIP_NotoSerif";
	/**
	 * Key for an unzipped font bundle; KEY_UZIP_NotoSerif above it uses the same KEY_UZIP_
	 * pattern.
	 */
	public static final String KEY_UZIP_FZYH = "KEY_UZIP_FZYH";

	// tab position
	public static final int LOCATION_CALENDAR = 0;
	/**
	 * LOCATION_CALENDAR is 0 and LOCATION_DIGEST is 1, while DATA_TYPE_DIGEST is 0 and
	 * DATA_TYPE_CALENDAR is 1, the other way round, so a value from one set must not be passed
	 * where the other is expected.
	 */
	public static final int LOCATION_DIGEST = 1;
	// tab
	public static final String LOCATION_TAB_KEY = "location_tab_key";
	/**
	 * Extra names for tab location; the matching int positions are the LOCATION_ constants above.
	 */
	public static final String LOCATION_WHERE = "location_where";
	public static final String LOCATION_TAB_PLAN = "location_tab_plan";
	public static final String LOCATION_TAB_HOUR = "location_tab_hour";

	/**
	 * Action names for the plus entry; each is compared as a string, so goBookstore, goMarket and
	 * goLocal must be matched with their exact case.
	 */
	public static final String PLUS_GO_BOOKSTORE = "goBookstore";
	public static final String PLUS_GO_MARKET = "goMarket";
	public static final String PLUS_GO_LOCAL = "goLocal";
	// 类型
	public static final String MSG_TYPE_MESSAGE = "message";
	/**
	 * Message type values; MSG_TYPE_MESSAGE, MSG_TYPE_NOTICE and MSG_TYPE_COMMUNITY together form
	 * the type list, compared as lowercase strings.
	 */
	public static final String MSG_TYPE_NOTICE = "notice";
	public static final String MSG_TYPE_COMMUNITY = "community";

	// huafubao
	public static final String HUA_FU_BAO_APK = "huafubao.apk";
	// 充值使用
	public static final String ZHI_FU_BAO_APK = "alipay.apk";
	/**
	 * ZHI_FU_BAO_PARTNER and ZHI_FU_BAO_SELLER are separate constants, each with its own literal.
	 */
	public static final String ZHI_FU_BAO_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	public static final String ZHI_FU_BAO_SELLER = "YOUR_ALIPAY_PARTNER_ID";
	/**
	 * Splitting this text on SPLIT_KEY gives three fields, each ##, so code that splits a voice
	 * setting on underscores gets three parts from the default value as well.
	 */
	public static final String KEY_READ_TTS_DEFAULT_VOICE = "##_##_##";
	/**
	 * Reader layout and local-file settings follow; their values are mixed-case words compared
	 * exactly as stored.
	 */
	public static final String KEY_FULL_SCREEN_ENABLE = "FullScreenEnable";
	public static final String KEY_RIGHT_SIDE_ENABLE = "RightSideEnable";
	public static final String KEY_SHOW_OPTION_MENU_ENABLE = "ShowOptionMenu";
	/**
	 * Both stored values use the spelling BookShlef, which differs from BookShelf, so a lookup
	 * must use the constant rather than retyping the word.
	 */
	public static final String KEY_BOOKSHLEF_CLASSNAME = "BookShlefClassName";
	public static final String KEY_BOOKSHLEF_CLASSLIST = "BookShlefClassList";
	public static final String KEY_RIGHT_SIDE_WIDTH = "RightSideWidth";
	public static final String KEY_SCREEN_ORIENTATION = "ScreenOrientation";
	public static final String KEY_HIGHLIGHT_LINE_COLOR = "HighlightColor";
	public static final String KEY_FILE_LOCAL_SORT = "fileSortType";
	public static final String KEY_LOCAL_LAST_Root_PATH = "LastlocalRootPath";
	/**
	 * As the existing comment notes, this holds the last path opened. The stored text is
	 * LastlocalNewPath, which does not mention a book.
	 */
	public static final String KEY_LOCAL_LAST_BOOK_PATH = "LastlocalNewPath";// 最后一次打开的路径
	public static final String KEY_LOCAL_LAST_COVER_PATH = "LastlocalCoverPath";
	public static final String KEY_FILE_INDEX_SORT = "fileSortTypeIndex";
	public static final String KEY_FILE_INDEX_SORT_WIFI = "fileSortTypeIndexWifi";
	public static final String KEY_FILE_LOCAL_SETTING_PATH = "localSettingPath";
	public static final String KEY_FILE_LOCAL_SETTING_IMAGE_PATH = "localSettingImagePath";
	/**
	 * INSERT_RESULT names a result value; the next two keys record whether each one-time move has
	 * been done.
	 */
	public static final String INSERT_RESULT = "insert_result";
	public static final String HAS_INSERT_BOOK_TO_DB_KEY = "book_2_db_insert";
	public static final String HAS_MOVE_SDCARDBOOK_TO_SHELF_KEY = "sdcard_book_2_shelf";
	public static final String KEY_BOOKSYNC_AUTO_UPLOAD_NUM = "KEY_BOOKSYNC_AUTO_UPLOAD_NUM";

	/********* book type **********/
	public static final int BOOKTYPE_UNKNOWN = -1;
	/**
	 * The type codes run without gaps from 1 to 30, with -1 reserved for an unknown type;
	 * BOOKTYPE_NONE is a separate value, 11, so unknown and none are distinct cases.
	 */
	public static final int BOOKTYPE_TXT = 1;
	public static final int BOOKTYPE_UMD = 2;
	public static final int BOOKTYPE_CHM = 3;
	public static final int BOOKTYPE_HTM = 4;
	public static final int BOOKTYPE_OEB = 5;
	public static final int BOOKTYPE_IMG = 6;
	public static final int BOOKTYPE_PDB = 7;
	public static final int BOOKTYPE_EBK2 = 8;
	public static final int BOOKTYPE_EBK3_F = 9;
	public static final int BOOKTYPE_EBK3_O = 10;
	/**
	 * Not the same as BOOKTYPE_UNKNOWN: 11 lies inside the positive range, so a check such as type
	 * > 0 accepts it, while -1 fails that check.
	 */
	public static final int BOOKTYPE_NONE = 11;
	public static final int BOOKTYPE_PDF = 12;
	public static final int BOOKTYPE_NET = 13;
	/**
	 * The nine office formats take the contiguous values 14 to 22, so a range test from 14 to 22
	 * inclusive covers exactly BOOKTYPE_OFFICE_DOC through BOOKTYPE_OFFICE_DPS.
	 */
	public static final int BOOKTYPE_OFFICE_DOC = 14;
	public static final int BOOKTYPE_OFFICE_DOCX = 15;
	public static final int BOOKTYPE_OFFICE_WPS = 16;
	public static final int BOOKTYPE_OFFICE_XLS = 17;
	public static final int BOOKTYPE_OFFICE_XLSX = 18;
	public static final int BOOKTYPE_OFFICE_ET = 19;
	public static final int BOOKTYPE_OFFICE_PPT = 20;
	public static final int BOOKTYPE_OFFICE_PPTX = 21;
	public static final int BOOKTYPE_OFFICE_DPS = 22;
	public static final int BOOKTYPE_OPUB = 23;
	public static final int BOOKTYPE_SERIALIZED_EPUB = 24;
	public static final int BOOKTYPE_MOBI = 25;
	public static final int BOOKTYPE_VOICE = 26;
	public static final int BOOKTYPE_ALBUM = 27;//专辑实体
	public static final int BOOKTYPE_CARTOON = 28;//漫画实体
	/**
	 * An alias that equals BOOKTYPE_ALBUM, 27. The cartoon and notebook codes, 28 to 30, are
	 * greater, so a comparison such as type <= BOOKTYPE_NEWEST excludes them.
	 */
	public static final int BOOKTYPE_NEWEST = BOOKTYPE_ALBUM;
	public static final int BOOKTYPE_NOTEBOOK = 29;//笔记本实体类型
	public static final int BOOKTYPE_NOTEBOOK_PDF = 30;//笔记本PDF实体类型
	/**
	 * Equal to the default of an int field, so a book id never assigned also equals this value,
	 * and a check against it alone cannot tell the two apart.
	 */
	public static final int BOOK_ID_NOTEBOOK = 0;//笔记本bookid

	/********* zy book **********/
	public static final int ZY_BOOK_TYPE_NONE = 0;
	/**
	 * In this code set and the two that follow, 0 means none or unset, which matches the default
	 * value of an int field.
	 */
	public static final int ZY_BOOK_TYPE_MAGAZINE = 1;
	public static final int ZY_BOOK_TYPE_CARTOON = 2;
	public static final int ZY_BOOK_TYPE_VOICE = 3;
	public static final int ZY_BOOK_TYPE_SERIALIZED_EPUB = 4;

	public static final int ZY_BOOK_SRC_NONE = 0;
	/**
	 * Source codes run from 0 to 5.
	 */
	public static final int ZY_BOOK_SRC_NEWUSER = 1;
	public static final int ZY_BOOK_SRC_RECOMEND = 2;
	public static final int ZY_BOOK_SRC_INNER = 3;
	public static final int ZY_BOOK_SRC_IMPORT = 4;
	public static final int ZY_BOOK_SRC_BK_WD = 5;

	/**
	 * Fee unit codes 10 and 20. They are spaced apart and share no value with the other ZY_
	 * groups, except that ZY_BOOK_FEE_UNIT_FULL equals BOOKTYPE_EBK3_O; the two are never compared
	 * with each other.
	 */
	public static final int ZY_BOOK_FEE_UNIT_FULL = 10;
	public static final int ZY_BOOK_FEE_UNIT_PART = 20;

	public static final int ZY_LAYOUT_TYPE_UNSET = 0;
	/**
	 * Layout direction codes: 0 unset, 1 horizontal, 2 vertical.
	 */
	public static final int ZY_LAYOUT_TYPE_HORIZONTAL = 1;
	public static final int ZY_LAYOUT_TYPE_VERTICAL = 2;

	// 新签阅读任务
	public static final String READ_CHAPTER_REWARD_KEY = "read_chapter_reward_key";
	/**
	 * Reward keys share the read_chapter_reward_ stem followed by a suffix, so each one is a
	 * separate entry.
	 */
	public static final String READ_CHAPTER_REWARD_CHAPTER_KEY = "read_chapter_reward_chapter_key";
	public static final String READ_CHAPTER_REWARD_NUM_KEY = "read_chapter_reward_num_key";
	public static final String READ_CHAPTER_REWARD_DAY_KEY = "read_chapter_reward_day_key";
	// 完成阅读奖励
	public static final String READ_AWARD_REPORT_KEY = "read_award_report_key";
	public static final String READ_AWARD_CONFIG_KEY = "read_award_config_key";
	/**
	 * Task states are Strings rather than ints, so they must be compared with equals; == on
	 * strings built at run time compares references, not text.
	 */
	public static final String STATUS_READ_TASK_NOT_COMPLETE = "status_read_task_not_complete";
	public static final String STATUS_READ_TASK_HAS_COMPLETE = "status_read_task_has_complete";
	public static final String STATUS_READ_TASK_ALL_RECEIVED = "status_read_task_all_received";
	public static final String STATUS_READ_TASK_NOT_LOGIN = "status_read_task_not_login";

	/********* cocos intent key **********/
	public static final String ACTION_CHANGE_TAB = "action_change_tab";
	/**
	 * Intent action names. ACTION_REFRESH_COIN_DATA, ACTION_UNLOCK_AUDIO_REWARD_VIDEO and
	 * ACTION_CLICK_PAUSE use uppercase text, while the others are lowercase; matching is
	 * case-sensitive.
	 */
	public static final String ACTION_SELECT_BOOK_STORE = "action_select_book_store";
	public static final String ACTION_LOGIN = "action_login";
	public static final String ACTION_NOCKET_NOTIFY = "nocket_notify";
	public static final String ACTION_FEE = "action_fee";
	public static final String ACTION_REFRESH_COIN_DATA = "ACTION_REFRESH_COIN_DATA";
	public static final String ACTION_UNLOCK_AUDIO_REWARD_VIDEO = "ACTION_UNLOCK_AUDIO_REWARD_VIDEO";
	public static final String ACTION_MSG_CENTER_PULLNUM = "pull_msgcenter_num";
	public static final String ACTION_CLICK_PAUSE = "ACTION_CLICK_PAUSE";
	public static final String VIP_CHANNEL_TAB_KEY = "vipChannelTabKey";

	/**
	 * Short key names for book and chapter fields. Readers of the same data must use these exact
	 * abbreviations, such as bid or cid, not the longer words.
	 */
	public static final String BOOK_ID = "bid";
	public static final String BOOK_NAME = "bname";
	public static final String CHAPTER_ID = "cid";
	public static final String CHAPTER_NAME = "cname";
	public static final String BOOK_PAGE = "page";
	public static final String BOOK_CONTENT = "content";
	public static final String BOOK_KEY = "bookKey";
	public static final String BOOK_TYPE = "btype";

	/********* status code **********/
	public static final String REQUEST_SUCCESS = "0";

	public static final String KEY_MAX_NUM = "key_max_num";

	/**
	 * Key for the quick-login success flag.
	 */
	public static final String IS_FAST_LOGIN_SUCCESS = "is_fast_login_success";

	/********* IDEA LETTER EXPOSSED **********/
	public static final int IDEA_REQUEST_PENCENTER_TOTAL = 3;// 书笔记页面
	/**
	 * Fixed request counts, per the existing comments, for the note page, the paragraph comments
	 * and the home request.
	 */
	public static final int IDEA_REQUEST_PARACENTER_TOTAL = 20;// 书段评
	public static final int IDEA_REQUEST_REQUEST_BEFORE_TOTAL = 3;// 首页请求

	/********* TTS INDEX **********/
	public static final int READ_TTS_INDEX_DEFAULT = 0;

	// 是否显示新用户偏好选择页的key
	public static final String SHOW_NEW_USER_PREFERENCE_VIEW = "shouldOpenNewUserPreferencePage";
	// 新用户偏好AB测试 是否分组成功 key
	public static final String NEW_USER_AB_TEST_CHECK_GROUP_KEY = "new_user_preference_check_group";

	/**
	 * The stored text is AesKey. It is only a key name, not key material.
	 */
	public static final String AES_KEY = "AesKey";
	public static final String KEY_BOOKSHELF_REWARD_VIDEO = "KEY_BOOKSHELF_REWARD_VIDEO";
	public static final String SPLASH_GUIDE_START_NOW = "splash_guide_start_now";

	/**
	 * Keys recording permission refusal and pre-installed data; PREDATA_INSTALL_COMPARE adds a
	 * _compare suffix to PREDATA_INSTALL to form a second, separate entry.
	 */
	public static final String PERMISSION_REFUSE_READ_PHONE_STATE = "permission_refuse_read_phone_state";

	public static final String PREDATA_INSTALL = "predata_install";
	public static final String PREDATA_INSTALL_COMPARE = "predata_install_compare";

	/********* package name **********/
	public static final String FREE_PACKAGENAME = "com.vellelor.iReaderFree";
	public static final int ANDROID_FID = 41;

	/********* 字体 sp **********/
	public static final String FONT_LIST_DOWNLOADED = "KEY_FONT_LIST";

	/********* 通知SN指导key **********/
	public static final String KEY_EXIT_HOME_KEY = "sp_home_key";
	public static final int SN_GUIDE_IDEA_UPDATE = 9527;

	/********* 全局简繁体配置 **********/
	public static final String KEY_READ_PROGSTYLE = "CustomReadProgStyle";// 是否是简体
	/**
	 * Cloud and scan keys, as the existing comments describe.
	 */
	public static final String KEY_LAST_SYNC_CLOUD_PATH = "key_last_sync_cloud_path";// 最后一次同步云路径
	/**
	 * The stored text is KEY_EBK3_SCAN, not KEY_CHECK_BOOKS, so saved data holds the former.
	 */
	public static final String KEY_CHECK_BOOKS = "KEY_EBK3_SCAN";// 扫描详情
	public static final String KEY_CLOUD_SYNC_GUIDE = "KEY_CLOUD_SYNC_GUIDE";// 云同步
	public static final String KEY_LAST_REQUEST_DIGEST_TIME = "KEY_LAST_REQUEST_DIGEST_TIME";// 最后一次请求摘抄本数据时的时间
	/**
	 * Its value repeats the constant's name.
	 */
	public static final String KEY_DIGEST_SHOW_NUMBER = "KEY_DIGEST_SHOW_NUMBER";

	/********* shop **********/
	public static final String ONLINE_SHOP_PRODUCTS_COUNT = "online_shop_products_count";

/********* book state **********/
	public static final int CHAPTER_FEE_STATUS_LOADING = 1;// 正在计算章节计费信息
	/**
	 * The chapter fee states run from 1 to 4, and none of them is 0, so an int field still at its
	 * default 0 matches none of them and must be handled as a separate case.
	 */
	public static final int CHAPTER_FEE_STATUS_FAILED = 2;// 计算章节计费信息失败
	public static final int CHAPTER_FEE_STATUS_NEED_FEE = 3;// 章节要计费
	public static final int CHAPTER_FEE_STATUS_NO_NEED_FEE = 4;// 章节不需要计费

	/********* iXdrReport **********/
	public static final String KEY_REALTIME_BEHAVIOR = "real_realtime_behavior";// 实时上报用户行为接口
	/**
	 * Report tags. Each value ends in 2, and TAG_CHAPTER_AD shortens its text to chapad2.
	 */
	public static final String TAG_REALTIME = "realtime2";// TAG
	public static final String TAG_SCHEDULE = "schedule2";// TAG
	public static final String TAG_AD = "ad2";// TAG
	public static final String TAG_CHAPTER_AD = "chapad2";// TAG

	/********* new pay **********/
	public static final String QQWALLET_CALLBACK_SCHEME = "qwalletpaycom.vellelor.iReaderFree";
	/**
	 * Payment-flow extras; their stored texts, isBalanceEnough and showPayCloseDialog, are camel
	 * case.
	 */
	public static final String IS_BALANCE_ENOUGH = "isBalanceEnough";
	public static final String IS_SHOW_PAY_CLOSE_DIALOG = "showPayCloseDialog";

	/**
	 * The text after :// repeats FREE_PACKAGENAME, and QWALLET_CALLBACK_SCHEME also ends with that
	 * same text; both are literals, so editing FREE_PACKAGENAME does not update either of them.
	 */
	public static final String URL_SCHEME_INNER = "ireader://com.vellelor.iReaderFree";

	/********* LINK PREFIX *********/
	public static final String KEY_LINK_PREFIX_PAGE = "page://";

	public static final String KEY_LINK_PREFIX_AD_INSERT = "iReaderAdInsert://";

	/**
	 * Both TOP and BOTTOM begin with this prefix, so a startsWith check against it also accepts
	 * them; to tell the three apart, test the two longer ones first.
	 */
	public static final String KEY_LINK_PREFIX_AD_INSERT_PARAGRAPH = "iReaderAdInsertParagraph://";

	public static final String KEY_LINK_PREFIX_AD_INSERT_PARAGRAPH_TOP = "iReaderAdInsertParagraph://Top";

	public static final String KEY_LINK_PREFIX_AD_INSERT_PARAGRAPH_BOTTOM = "iReaderAdInsertParagraph://Bottom";

	public static final String KEY_LINK_PREFIX_PLUGIN = "plugin://";

	public static final String KEY_LINK_PREFIX_AD_FOOTER = "iReaderAdFooter://";

	public static final String KEY_LINK_PREFIX_AD_WORD_LINK = "iReaderAdWordLink://";

	/**
	 * Unlike the other prefixes, this one ends with a colon and no slashes; text after JsonParam:
	 * follows directly.
	 */
	public static final String KEY_LINK_PREFIX_COMMON = "JsonParam:";

	public static final String KEY_LINK_PREFIX_IREADER_STORE = "iReaderStore://";

	public static final String KEY_LINK_PREFIX_IREADER_EPUB = "iReaderEpub://";

	public static final String KEY_LINK_PREFIX_IREADER_APP = "iReaderApp://";

	public static final String KEY_LINK_PREFIX_IREADER_ADD_SHELF = "iReaderAddShelf://";

	public static final String KEY_LINK_PREFIX_IREADER_AUDIO = "iReaderAudio://";

	public static final String KEY_LINK_PREFIX_IREADER_VOTE = "iReaderDianZhan://";

	public static final String KEY_LINK_PREFIX_IREADER_CHAP = "iReaderChap://";

	public static final String KEY_LINK_PREFIX_IREADER_CHAP_ADV = "iReaderChapAdv://";

	public static final String KEY_LINK_PREFIX_IREADER_CHAP_REC = "iReaderChapRec://";

	public static final String KEY_LINK_PREFIX_CHAP_GIFT1 = "iReaderGiftSend://1";

	public static final String KEY_LINK_PREFIX_CHAP_GIFT2 = "iReaderGiftSend://2";

	public static final String KEY_LINK_PREFIX_CHAP_GIFT_AUDIO = "iReaderGiftAudio://";

	public static final String KEY_LINK_PREFIX_CHAP_GIFT_AUDIO_Tip = "iReaderGiftAudioTip://";

	public static final String KEY_LINK_PREFIX_CHAP_GIFT_AUTHOR = "iReaderGiftAuthor://";

	public static final String KEY_LINK_PREFIX_IREADER_COMMENT = "iReaderComment://";

	public static final String KEY_LINK_PREFIX_IREADER_VIDEO = "iReaderVideo://";

	public static final String KEY_LINK_PREFIX_IREADER_AD_VIDEO = "iReaderAdVideo://";

	public static final String KEY_LINK_PREFIX_SERIAL_BOOK = "iReaderSerialBook://";

	public static final String KEY_LINK_PREFIX_SERIAL_BOOK_SHELF = "iReaderSerialBookShelf://";

	public static final String KEY_LINK_PREFIX_SERIAL_BOOK_MORE = "iReaderSerialBookMore://";

	/**
	 * Effect codes run from 0 to 8 without gaps; the existing comments mark 7 and 8 as the forward
	 * and backward scrolling page modes.
	 */
	public static final int PAGE_TURNING_EFFECT_NONE = 0;
	public static final int PAGE_TURNING_EFFECT_HORIZONTAL_SCROLL = 1;
	public static final int PAGE_TURNING_EFFECT_VERTICAL_SCROLL = 2;
	public static final int PAGE_TURNING_EFFECT_HORIZONTAL_EXPAND = 3;
	public static final int PAGE_TURNING_EFFECT_VERTICAL_EXPAND = 4;
	public static final int PAGE_TURNING_EFFECT_REALBOOK = 5;
	public static final int PAGE_TURNING_EFFECT_FADEINOUT_SCROLL = 6;
	// 向后滚动的CurlPage
	public static final int PAGE_TURNING_EFFECT_TO_NEXT_SCROLL = 7;
	// 向前滚动的CurlPage控制书翻了多页的情形
	public static final int PAGE_TURNING_EFFECT_TO_PRE_SCROLL = 8;

	/**
	 * Reader settings keys. Most values are short words such as FontSize or Brightness with no
	 * reader prefix, so a new key in the same store must not reuse them.
	 */
	public static final String KEY_READ_MODE = "ReadMode";
	public static final String KEY_READ_RECORD = "ReadRecord";
	public static final String KEY_READ_ENABLE_TWOPAGE = "EnableTwoPage";
	public static final String KEY_READ_SCREEN_DIRECTION = "ScreenDirection";
	public static final String KEY_READ_VOLUMEKEY = "VolumeKey";
	public static final String KEY_READ_GESTUREKEY = "GestureKey";
	public static final String KEY_READ_AUTOSCROLLSPEED = "AutoScrollSpeed";
	public static final String KEY_READ_AUTOSCROLLMODE = "AutoScrollMode";
	public static final String KEY_READ_FONTSIZE = "FontSize";
	public static final String KEY_READ_BOOKEFFECTMODE = "BookEffectMode";
	public static final String KEY_READ_BRIGHTNESS = "Brightness";
	public static final String KEY_READ_AUTOBRIGHTNESS = "AutoBrightness";
	public static final String KEY_READ_CUSTOMLIGHTUPTIME = "CustomLightUpTime";
	/**
	 * The two night keys are stored with the spelling Neight, which must be kept exactly.
	 */
	public static final String KEY_READ_AUTOBRIGHTNESS_NEIGHT = "NeightAutoBrightness";
	public static final String KEY_READ_BRIGHTNESS_NEIGHT = "NeightBrightness";
	public static final String KEY_READ_NIGHT_FILE = "KEY_READ_NIGHT_PATH";
	public static final String KEY_READ_ENABLE_POSITIONBYPAGE = "EnableShowPositionByPage";
	public static final String KEY_READ_ENABLE_SHOWTOPINFOBAR = "EnableShowTopInfoBar";
	public static final String KEY_READ_ENABLE_SHOWBOTTOMINFOBAR = "EnableShowBottomInfoBar";
	public static final String KEY_READ_ENABLE_SHOWSYSBAR = "EnableShowSysBar";
	public static final String KEY_READ_ENABLE_SHOWIMMERSIVE = "EnableShowImmersive";
	public static final String KEY_READ_ENABLE_SHOWBATTERYNUMBER = "EnableShowBatteryNumber";
	public static final String KEY_READ_ENABLE_CUSTOMLIGHTUP = "EnableCustomLightUp";
	public static final String KEY_READ_ENABLE_AUTOSCROLL = "EnableAutoScroll";
	public static final String KEY_READ_ENABLE_INDENT = "EnableIndent";
	public static final String KEY_READ_ENABLE_AUTOCLOUD = "AutoCloudSysch";
	public static final String KEY_READ_ENABLE_OPENGL = "EnableOpenGL";
	public static final String KEY_READ_ENABLE_FULLSCREENNEXTPAGE = "EnableFullScreenNextPage";
	public static final String KEY_READ_ENABLE_CHMZOOM = "EnableChmZoom";
	public static final String KEY_READ_PROGRESS_MODE = "CustomReadProgressMode";
	public static final String KEY_READ_ENABLE_REALBOOK = "EnableRealBook";
	public static final String KEY_READ_SHOWLASTLINE = "ShowLastLine";
	/**
	 * Voice settings store the local and online choices under separate keys, marked by the L or O
	 * suffix.
	 */
	public static final String KEY_READ_TTS_MODE = "TTSMode";
	public static final String KEY_READ_TTS_VOICE_LOCAL = "TTSVoiceL";
	public static final String KEY_READ_TTS_VOICENAME_LOCAL = "TTSVoiceNameL";
	public static final String KEY_READ_TTS_VOICE_ONLINE = "TTSVoiceO";
	public static final String KEY_READ_TTS_VOICENAME_ONLINE = "TTSVoiceNameO";
	public static final String KEY_READ_TTS_SPEED = "TTSSpeed";

	/**
	 * Rest-reminder and exit-timeout keys; reading and text-to-speech each have their own reminder
	 * time key.
	 */
	public static final String KEY_READ_TTS_EXIT_TIMEOUT = "TTSExitTimeout";
	public static final String KEY_READ_RESTMINDTIME = "RestMindTime";
	public static final String KEY_READ_TTS_RESTMINDTIME = "TTSRestMindTime";
	public static final String KEY_READ_ENABLE_RESTMIND = "EnableRestMind";
	public static final String KEY_REST_INTERVAL = "RestInterval";

	/**
	 * Style keys; LineSpace, SectSpace and IndentChar are stored without any Style prefix.
	 */
	public static final String KEY_READ_STYLE_REC = "ReadStyleRec";
	public static final String KEY_READ_STYLE_THUMB = "StyleThumb";
	public static final String KEY_READ_STYLE_NAME = "StyleName";
	public static final String KEY_READ_STYLE_WEIGHT = "StyleWeight";
	public static final String KEY_READ_STYLE_LINESPACE = "LineSpace";
	public static final String KEY_READ_STYLE_SECTSPACE = "SectSpace";
	public static final String KEY_READ_STYLE_INDENTCHAR = "IndentChar";
	public static final String KEY_READ_USESTYLE_FILE = "UseStyleFile";

	/**
	 * Day theme keys. KEY_READ_THEME_DAY_WEIGHT stores ThemeWeight and
	 * KEY_READ_THEME_DAY_NIGHTMODE stores NightMode, neither with the Day prefix the other values
	 * carry.
	 */
	public static final String KEY_READ_THEME_DAY_NAME = "DayThemeName";
	public static final String KEY_READ_THEME_DAY_THEMB = "DayThumb";
	public static final String KEY_READ_THEME_DAY_WEIGHT = "ThemeWeight";
	public static final String KEY_READ_THEME_DAY_NIGHTMODE = "NightMode";
	public static final String KEY_READ_THEME_DAY_BGCOLOR = "DayBgColor";
	public static final String KEY_READ_THEME_DAY_BGIMGPATH = "DayBgImgPath";
	public static final String KEY_READ_THEME_DAY_USEBGIMG = "DayUseBgImg";
	public static final String KEY_READ_THEME_DAY_BGMP3 = "DayInfoBgMp3";
	public static final String KEY_READ_THEME_DAY_FONTCOLOR = "DayFontColor";
	public static final String KEY_READ_THEME_DAY_FONTFAMILY = "DayFontFamily";
	public static final String KEY_READ_THEME_DAY_FONT_EN_FAMILY = "DayFontEnFamily";
	public static final String KEY_READ_THEME_DAY_INFOBGCOLOR = "DayInfoBgColor";
	public static final String KEY_READ_THEME_DAY_INFOCOLOR = "DayInfoFontColor";
	public static final String KEY_READ_THEME_DAY_INFOFFAMILY = "DayInfoFontFamily";
	public static final String KEY_READ_USETHEME_FILE = "UseThemeFile";
	public static final String KEY_READ_USETHEME_TYPE = "UseThemeType";

	/**
	 * Layout keys for the reading area.
	 */
	public static final String KEY_READ_LAYOUT_THUMB = "LayoutThumb";
	public static final String KEY_READ_LAYOUT_NAME = "LayoutName";
	public static final String KEY_READ_LAYOUT_WEIGHT = "LayoutWeight";
	/**
	 * PaddingTop and PaddingLeft are separate from the per-mode keys below.
	 */
	public static final String KEY_READ_LAYOUT_PADDING_TOP = "PaddingTop";
	public static final String KEY_READ_LAYOUT_PADDING_LEFT = "PaddingLeft";
	public static final String KEY_READ_LAYOUT_INFOBAR_HEIGHT = "InfoBarHEIGHT";
	public static final String KEY_READ_LAYOUT_SHOWINFOBAR = "ShowInfoBar";
	public static final String KEY_READ_LAYOUT_SHOWSYSBAR = "ShowSysBar";
	public static final String KEY_READ_USELAYOUT_FILE = "UseLayoutFile";
	/**
	 * Padding and margin are stored per side for three modes, Scroll, One and Two, giving 24 keys:
	 * four sides times two kinds times three modes. The suffix, not the prefix, selects the mode.
	 */
	public static final String KEY_READ_LAYOUT_PADDING_L_SCROLL = "PaddingLScroll";
	public static final String KEY_READ_LAYOUT_PADDING_R_SCROLL = "PaddingRScroll";
	public static final String KEY_READ_LAYOUT_PADDING_T_SCROLL = "PaddingTScroll";
	public static final String KEY_READ_LAYOUT_PADDING_B_SCROLL = "PaddingBScroll";
	public static final String KEY_READ_LAYOUT_MARGIN_L_SCROLL = "MarginLScroll";
	public static final String KEY_READ_LAYOUT_MARGIN_R_SCROLL = "MarginRScroll";
	public static final String KEY_READ_LAYOUT_MARGIN_T_SCROLL = "MarginTScroll";
	public static final String KEY_READ_LAYOUT_MARGIN_B_SCROLL = "MarginBScroll";
	public static final String KEY_READ_LAYOUT_PADDING_L_ONE = "PaddingLOne";
	public static final String KEY_READ_LAYOUT_PADDING_R_ONE = "PaddingROne";
	public static final String KEY_READ_LAYOUT_PADDING_T_ONE = "PaddingTOne";
	public static final String KEY_READ_LAYOUT_PADDING_B_ONE = "PaddingBOne";
	public static final String KEY_READ_LAYOUT_MARGIN_L_ONE = "MarginLOne";
	public static final String KEY_READ_LAYOUT_MARGIN_R_ONE = "MarginROne";
	public static final String KEY_READ_LAYOUT_MARGIN_T_ONE = "MarginTOne";
	public static final String KEY_READ_LAYOUT_MARGIN_B_ONE = "MarginBOne";
	public static final String KEY_READ_LAYOUT_PADDING_L_TWO = "PaddingLTwo";
	public static final String KEY_READ_LAYOUT_PADDING_R_TWO = "PaddingRTwo";
	public static final String KEY_READ_LAYOUT_PADDING_T_TWO = "PaddingTTwo";
	public static final String KEY_READ_LAYOUT_PADDING_B_TWO = "PaddingBTwo";

	public static final String KEY_READ_LAYOUT_MARGIN_L_TWO = "MarginLTwo";
	public static final String KEY_READ_LAYOUT_MARGIN_R_TWO = "MarginRTwo";
	public static final String KEY_READ_LAYOUT_MARGIN_T_TWO = "MarginTTwo";
	public static final String KEY_READ_LAYOUT_MARGIN_B_TWO = "MarginBTwo";
	public static final String KEY_READ_LAYOUT_FONT_COLOR = "FontColor";
	/**
	 * The three real-book keys follow the same Scroll, One and Two split.
	 */
	public static final String KEY_READ_LAYOUT_REALBOOK_SCROLL = "RealBookScroll";
	public static final String KEY_READ_LAYOUT_REALBOOK_ONE = "RealBookOne";
	public static final String KEY_READ_LAYOUT_REALBOOK_TWO = "RealBookTwo";

	public static final String KEY_READ_ENABLE_ANNOTATION = "KEY_READ_ENABLE_ANNOTATION";
	/**
	 * The stored text is Ebk3CacheChapLen.
	 */
	public static final String KEY_EBK3_ONLINE_CACHE_CHAP_SIZE = "Ebk3CacheChapLen";

	/**
	 * Cartoon keys; CARTOON_READ_MODE stores the three-letter crm.
	 */
	public static final String CARTOON_CHAPTER_SORT = "chapter_sort";// 漫画章节排序
	public static final String CARTOON_READ_MODE = "crm";// 漫画阅读方向

	public static final String BOOKSHELF_DELETE_NUM = "bookshelf_delete_num";

	/**
	 * A version number paired with the key below. A value stored under KEY_DIR_TEMP_VERSION can be
	 * compared with it, and raising the number makes every previously stored value of 1 differ
	 * from it.
	 */
	public static final int DIR_TEMP_VERNUM = 1;// 临时文件版本号
	public static final String KEY_DIR_TEMP_VERSION = "dir_temp_version";// 临时文件版本

	/**
	 * The same number-and-key pairing as the temporary-file version: the built-in TXT plugin is at
	 * 1 and the built-in theme at 10. FILE_INTERNAL_BOOKS_VER has no matching number here.
	 */
	public static final int FILE_INTERNAL_PLUGIN_TXT_VERNUM = 1;// 内置章节模糊匹配正则表达式TXT文件版本
	public static final String FILE_INTERNAL_PLUGIN_TXT_VER = "file_internal_plugin_txt_ver";// 内置章节模糊匹配正则表达式TXT
	public static final int FILE_INTERNAL_THEME_VERNUM = 10;// 内置皮肤文件夹的版本号
	public static final String FILE_INTERNAL_THEME_VER = "file_internal_theme_ver";// 内置皮肤文件夹元素版本
	public static final String FILE_INTERNAL_BOOKS_VER = "file_internal_books_ver";// 内置图书版本号
	public static final String FILE_INTERNAL_BOOKS = "file_internal_books";// 内置图书

	/**
	 * A file name with its extension included.
	 */
	public static final String FILE_JSON_LOCK_SCREEN = "lock_screen_data.json";//锁屏数据JSON文件

	/**
	 * TTS guide and tip keys; both values end in _new.
	 */
	public static final String KEY_DAY_TTS_GUIDE = "key_day_tts_guide_new";
	public static final String KEY_DAY_TTS_TIPS = "key_day_tts_tips_new";
	/********* AD cache **********/
	public static final String KEY_LAST_BACK_CONFIRM_DAY = "KEY_LAST_BACK_CONFIRM_DAY";// 回退页

	/********* Message passage **********/
	public static final String MSG_READ_THEME_CHANGE = "msg_read_theme_change";

	/********* app start over info **********/
	public static final String KEY_LAST_NOTIF_STATE = "key_last_notif_state";

	/********* 章节尾页广告广告 **********/
	public static final int AD_LOG_TYPE_BOOK_CHAP = 2;

	// 移除通知栏信息
	public static final String NOTIFY_USER_PRESENT = "notify_user_present";
	/**
	 * Key naming the jump to the download page.
	 */
	public static final String JUMP_DOWNLOAD_FRAGMENT = "jump_download_fragment";

	/********* 手机书库 **********/
	public static final String KEY_VERSION_TASK_USE = "iReader_version_task_use";// 是否启动了升级

	/**
	 * Key for the chapter content delete dialog.
	 */
	public static final String KEY_CHAPTER_CONTENT_DELETE_DIALOG = "chapter_content_delete_dialog";

	public static final String NOTIFICATION_SOURCE = "notification_source";

	/**
	 * Key for stored DNS configuration.
	 */
	public static final String KEY_DNS_CONFIG = "dns_config";

	/**
	 * A suffix that includes the leading dot, like IMG_PNG.
	 */
	public static final String LOG_FILE_TYPE = ".analysis";
	/**
	 * 0 is the default source and 1 the book cover, so an unset int field reads as the default.
	 */
	public static final int FROM_TYPE_DEFAULT = 0;
	public static final int FROM_TYPE_BOOK_COVER = 1;

	/**
	 * The stored text, new_paint_num, is unrelated to the constant name.
	 */
	public static final String CARTOON_UPDATE_PAINT_NUM = "new_paint_num";//更新漫画的章节数目

	public static final String KEY_FONT_PATH = "FontPath";//字体路径
	public static final String KEY_CHAP_DIR_CHECKED_TIME = "chap_dir_checked_time";//章节目录检测更新
	
	/**
	 * Data type codes 0 to 6 are contiguous. DATA_TYPE_MANOR_ENTER is set apart at 99, so a range
	 * check from 0 to 6 excludes it.
	 */
	public static final int DATA_TYPE_DIGEST = 0;//书摘
	public static final int DATA_TYPE_CALENDAR = 1;//日历
	public static final int DATA_TYPE_RECOMMEND = 2;//推荐
	public static final int DATA_TYPE_SINGLE_BOOK = 3;//单本书
	public static final int DATA_TYPE_NEW_USER = 4;//新人
	public static final int DATA_TYPE_RECOMMEND_INFO = 5;//推荐位资讯
	public static final int DATA_TYPE_LIVE_STREAMER = 6;//直播

	public static final int DATA_TYPE_MANOR_ENTER = 99;//成就庄园入口特殊类型

	/**
	 * String keys for digest, calendar and related data. Their order differs from the int codes
	 * above and from the LOCATION_ codes.
	 */
	public static final String DATA_DIGEST = "data_digest";//书摘

	public static final String DATA_DIGEST_DETAIL = "data_digest_detail";//书摘详情

	public static final String DATA_CALENDAR = "data_calendar";//日历

	public static final String DATA_RELATION = "relation";//相关推荐数据

	/**
	 * 28672 is 0x7000 in hexadecimal, so it fits in the lower 16 bits that the AndroidX
	 * FragmentActivity requires of request codes passed to startActivityForResult.
	 */
	public static final int CODE_LOGIN_ACTIVITY = 28672;//登录页请求码

	/**
	 * The reward identifier is an int, 1001; the next key stores the time of the last request and
	 * is written as key_last_show_reward_time.
	 */
	public static final int SIGN_REWARD = 1001;//金币任务签到奖励金币标识
	public static final String KEY_LAST_REQUEST_REWARD_TIME = "key_last_show_reward_time";

	//广告相关数据
	public static final String KEY_LAST_BACK_CONFIRM_DAY_GDT = "KEY_LAST_BACK_CONFIRM_DAY_GDT";

	/**
	 * Short keys such as action and fetchData are common words, so the context where they are read
	 * must keep them from meaning something else.
	 */
	public static final String ENCRYPT_METHOD = "encrypt_method";

	public static final String COMMAND_POLY_EYE_ACTION = "action";

	public static final String ACTION_FETCH_POLY_EYE_DATA = "fetchData";

	/**
	 * Data field names; firstCanPlay, tryPlay and isPlay are camel case.
	 */
	public static final String DATA_FIRST_PLAY = "firstCanPlay";

	public static final String DATA_TRY_PLAY = "tryPlay";

	public static final String DATA_IS_PLAY = "isPlay";

	/**
	 * As the existing comment says, this flag marks a diff update.
	 */
	public static final String KEY_SOFT_UPDATE_IS_DIFF = "isDiffUpdate";//是否为差分更新

	public static final String KEY_CALENDAR_HAS_SHOW = "calendar_show";//日历推广页是否显示过

	public static final String KEY_LAST_ENTER_MSG_CENTER_TIME = "KEY_LAST_ENTER_MSG_CENTER_TIME";//上一次进入消息中心的时间
	/**
	 * A server time and the elapsed time tied to it are stored under two keys, so writing one
	 * without the other leaves the pair out of step.
	 */
	public static final String SERVER_TIME = "server_time";
	public static final String SERVER_TIME_ELAPSED = "server_time_elapsed";
	/**
	 * Cache time and free-limit date keys.
	 */
	public static final String KEY_REQUEST_RECORD_CACHE_TIME = "request_record_cache_time";
	public static final String KEY_FREE_LIMIT_DATE = "request_free_limit_date";

	//H5下载相关参数
	public static final String DOWNLOAD_ONLINE_JS_PARAM_TYPE = "DownloadType";
	/**
	 * Parameter names mix cases: DownloadType, PackageName and FileName, then bookid and percent
	 * in lowercase. A lookup must use the same case, since JSON and Bundle keys are
	 * case-sensitive.
	 */
	public static final String DOWNLOAD_ONLINE_JS_PARAM_PACKAGENAME = "PackageName";
	public static final String DOWNLOAD_ONLINE_JS_PARAM_FILENAME = "FileName";
	public static final String DOWNLOAD_ONLINE_JS_PARAM_BOOKID = "bookid";
	public static final String DOWNLOAD_ONLINE_JS_PARAM_PERCENT = "percent";
	/**
	 * DOWNLOAD_ONLINE_JS_TYPE_APK is an int 1, while FILE_DOWN_TYPE_APK further on is a byte 1, so
	 * the two are separate codes even though both equal 1. DOWNLOAD_OVER_FINISH and
	 * DOWNLOAD_OVER_NORMAL are 1 and 2.
	 */
	public static final int DOWNLOAD_ONLINE_JS_TYPE_APK = 1;
	public static final int DOWNLOAD_OVER_FINISH = 1;
	public static final int DOWNLOAD_OVER_NORMAL = 2;

	//广播
	public static final String ONLINE_DOWNLOAD_JS_ACTION_START = "com.torbedor.iReader.download.Start";
	/**
	 * Eight download broadcast actions, from Start to Wait, share one dotted prefix.
	 * ONLINE_DOWNLOAD_JS_ACTION_INSTALLED stores the word Install.
	 */
	public static final String ONLINE_DOWNLOAD_JS_ACTION_CANCEL = "com.torbedor.iReader.download.Cancel";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_FINISH = "com.torbedor.iReader.download.Finish";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_INSTALLED = "com.torbedor.iReader.download.Install";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_CHANGE = "com.torbedor.iReader.download.Change";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_PAUSE = "com.torbedor.iReader.download.Pause";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_ERROR = "com.torbedor.iReader.download.Error";
	public static final String ONLINE_DOWNLOAD_JS_ACTION_WAIT = "com.torbedor.iReader.download.Wait";
	/**
	 * The stored key is the abbreviation up_hc_err_timeout.
	 */
	public static final String KEY_UPLOAD_HTTPCHANNEL_ERROR_TIMEOUT = "up_hc_err_timeout";//http 升级网络异常

	/**
	 * Per-format page markers. Most begin with a slash, while the EPUB and EBK3 byte markers begin
	 * with a vertical bar. None of the twelve is a prefix of another, so a startsWith test picks
	 * at most one of them; /UMD_c alone has no trailing underscore.
	 */
	public static final String LASTPAGE_HEAD_PDB_BYTE = "/PDB_byte_";//PDB类型上一页模版
	public static final String LASTPAGE_HEAD_TXT_URL = "/TXT_page_";//TXT类型上一页模版
	public static final String LASTPAGE_HEAD_TXT_BYTE = "/TXT_byte_";//TXT类型上一页模版
	public static final String LASTPAGE_HEAD_UMD_BYTE = "/UMD_byte_";//UMD类型上一页模版
	public static final String LASTPAGE_HEAD_UMD_IMG = "/UMD_c";//UMD类型上一页模版
	public static final String LASTPAGE_HEAD_EPUB_CHAPTER = "/EPUB_c_";//EPUB章节型上一页模版
	public static final String LASTPAGE_HEAD_EPUB_BYTE = "|b_";//EPUB字节型上一页模版
	public static final String LASTPAGE_HEAD_PDB_PAGE = "/PDB_page_";//PDB类型上一页模版
	public static final String LASTPAGE_HEAD_PDB_RBYTE = "/PDB_rbyte_";//PDB类型上一页模版
	public static final String LASTPAGE_HEAD_EBK2_BYTE = "/EBK2_byte_";//EBK2类型上一页模版
	public static final String LASTPAGE_HEAD_EBK3_BYTE = "|EBK3_byte_";//EBK3字节型上一页模版
	public static final String LASTPAGE_HEAD_EBK3_CHAPTER = "/EBK3_c_";//EBK3章节型上一页模版

	/**
	 * Network change action; its two extras, lastType and newType, carry the previous and new
	 * network type.
	 */
	public static final String NET_ACTION_CHANGE = "com.torbedor.iReader.net.change";//网络状态变更action

	public static final String NET_ACTION_CHANGE_P_LASTTYPE = "lastType";//ChangedNetTypeParams lastType
	public static final String NET_ACTION_CHANGE_P_NEWTYPE = "newType";//ChangedNetTypeParams newType 

	/**
	 * Media button actions for previous, next, play and unplugged, under a shared dotted prefix.
	 */
	public static final String MEDIA_BUTTON_ACTION_PREV_MEDIA = "com.torbedor.iReader.mediabutton.prevmedia";
	public static final String MEDIA_BUTTON_ACTION_NEXT_MEDIA = "com.torbedor.iReader.mediabutton.nextmedia";
	public static final String MEDIA_BUTTON_ACTION_PLAY_MEDIA = "com.torbedor.iReader.mediabutton.playmedia";
	public static final String MEDIA_BUTTON_ACTION_UNPLUGED = "com.torbedor.iReader.mediabutton.unpluged";

	/**
	 * Download types are bytes, which hold values from -128 to 127; the four used here are 1 to 4.
	 */
	public final static byte FILE_DOWN_TYPE_APK = 1;
	public final static byte FILE_DOWN_TYPE_SKIN = 2;
	public final static byte FILE_DOWN_TYPE_FONT = 3;
	public final static byte FILE_DOWN_TYPE_PDF_PLUGIN = 4;

	public static final String ZY_SKIN = "zy.skin";
	/**
	 * A float literal. Read as a width-to-height ratio, a height of 1000 gives a width of about
	 * 631.84.
	 */
	public static final float SKIN_DETAIL_WH_RATIO = 0.6318367F;
	public static final String IS_SHOW_NOTEBOOK = "is_show_notebook";

	public static final String NEW_USER_PREFER_REFRESH = "refresh_new_user_prefer_info";
	/**
	 * The only field not built from literals alone: "RunTimes" is followed by
	 * Device.APP_UPDATE_VERSION, so each distinct value of that field gives a separate key. For a
	 * value of 75 the key would read RunTimes75, and counts stored under an earlier value are not
	 * read back.
	 */
	public static final String IREADER_RUN_TIMES = "RunTimes" + Device.APP_UPDATE_VERSION;

	public static final String IGNORE_TTS_CANCEL = "IGNORE_TTS_CANCEL";
	/**
	 * The stored text starts with paran, not param, and must be kept as written.
	 */
	public static final String PARAM_IS_HIDE_VIEW = "paran_is_hide_view";
	/**
	 * PROGRESS_DIALOG_WEIGHT_TWS is a value of 1 to store under PROGRESS_DIALOG_WEIGHT.
	 */
	public static final int PROGRESS_DIALOG_WEIGHT_TWS = 1;
	public static final String PROGRESS_DIALOG_WEIGHT = "progress_dialog_weight";
	public static final String PROGRESS_DIALOG_HIDE_NAVATIONBAR = "progress_dialog_hide_navigationBar";

	/**
	 * Group labels a and b, compared as strings.
	 */
	public static final String PLAN_A = "a";
	public static final String PLAN_B = "b";

	/**
	 * Separator for joined keys. A part that itself contains an underscore splits into extra
	 * pieces; for example, joining "a_b" and "c" gives "a_b_c", which splits into three parts.
	 */
	public static final String SPLIT_KEY = "_";

	public static final String ACCESS_NET_STATE = "access_net_state";
	public static final String ACCESS_NET_DIALOG_SHOW = "access_net_dialog_show";
	/**
	 * Field names; DATA_PROGRAM_ID stores audioId and DATA_VOICE_TYPE stores reqType.
	 */
	public static final String DATA_AUDIO_COUNT = "audioCount";
	public static final String DATA_PROGRAM_ID = "audioId";
	public static final String DATA_VOICE_TYPE = "reqType";
	public static final String PAYLOAD_UPDATE_PLAY_INFO_MAN_READ = "updatePlayerManRead";
	public static final String HAS_STARTED_APP = "HAS_STARTED_APP";//是否启动过应用
	public static final String KEY_NEED_SHOW_LISTEN_TIME = "keyNeedShowListenTime";

	/**
	 * Ends with a colon, so text added after it follows the colon directly, as with JsonParam:.
	 */
	public static final String PREFIX_PAGE_AD = "insertTailPageAD:";

	// 有声、真人、AI朗读类型
	public static final int TYPE_REAL_PERSON = 1;
	/**
	 * Three voice kinds, 1 to 3, with no 0, so an unset int field matches none of them.
	 */
	public static final int TYPE_AI_READ = 2;
	public static final int TYPE_NON_ASSET = 3;

	// 章节尾页连载状态
	public static final int TYPE_CHAPTER_TAIL_SERIALIZED = 0;
	/**
	 * Serialized is 0, so an unset int field reads as serialized.
	 */
	public static final int TYPE_CHAPTER_TAIL_OVER_STATUS = 1;

	// 相关书籍推荐
	public static final String KEY_BOOK_RELATION_TIMES = "bookRelation";
	public static final String KEY_BOOK_RELATION_TTS_TIMES = "bookRelation_tts";
	public static final String KEY_BOOK_RELATION_AI_TIMES = "bookRelation_AI";
	public static final String KEY_BOOK_RELATION_PLAYER_TIMES = "bookRelation_player";
	/**
	 * Ends with an underscore and serves as a prefix; appending an id such as 42 gives
	 * bookRelation_AI_recommend_has_showed_42.
	 */
	public static final String KEY_BOOK_RELATION_AI_RECOMMEND_HAS_SHOWED = "bookRelation_AI_recommend_has_showed_";

	// 短信登录通道及格式
	public static final String KEY_LOGIN_SMS_CHANNEL_CMCC = "login_sms_channel_cmcc";
	/**
	 * Channel and format keys are stored per network group, four of each, including one for the
	 * unknown case.
	 */
	public static final String KEY_LOGIN_SMS_CHANNEL_UNICOM = "login_sms_channel_unicom";
	public static final String KEY_LOGIN_SMS_CHANNEL_TELECOM = "login_sms_channel_telecom";
	public static final String KEY_LOGIN_SMS_CHANNEL_UNKNOW = "login_sms_channel_unknow";
	public static final String KEY_LOGIN_SMS_FORMAT_CMCC = "login_sms_format_cmcc";
	public static final String KEY_LOGIN_SMS_FORMAT_UNICOM = "login_sms_format_unicom";
	public static final String KEY_LOGIN_SMS_FORMAT_TELECOM = "login_sms_format_telecom";
	public static final String KEY_LOGIN_SMS_FORMAT_UNKNOW = "login_sms_format_unknow";

	public static final String SP_HAS_SHOW_LOCK_SCREEN_RIGHT_TIPS = "sp_has_show_lock_screen_right_tips";
	public static final String SP_KEY_QUESTION_PUSH_INTERVAL = "SP_KEY_QUESTION_PUSH_INTERVAL";
	public static final String IS_FROM_LOCK_SCREEN = "is_from_lock_screen";
	/**
	 * Update names for the player, compared as strings.
	 */
	public static final String PAYLOAD_UPDATE_PLAY_INFO_CHAPTER = "updatePlayerChapter";
	public static final String PAYLOAD_UPDATE_PLAY_INFO_VOICE = "updatePlayerVoice";
	public static final String PAYLOAD_UPDATE_PLAY_INFO_ADD2SHELF = "updatePlayerAdd2Shelf";
	public static final String SP_BOOKSHELF_MENU_SIMILARITY_RED_POINT = "sp_bookshelf_menu_similarity_red_point";

	//领金币礼包数据缓存标识
	public static final String KEY_LAST_REQUEST_DAY = "KEY_LAST_REQUEST_DAY" ;

	/**
	 * Socket keys; KEY_NOCKET_MESSAGE_ID_HISTORY stores key_nocket_messid_history.
	 */
	public static final String KEY_NOCKET_HEART_BEAT_PERIOD = "key_nocket_heart_beat_period";
	public static final String KEY_NOCKET_SOCKET_TOKEN = "key_nocket_socket_token";
	public static final String KEY_NOCKET_MESSAGE_ID_HISTORY = "key_nocket_messid_history";
	/**
	 * A compile-time false. Java treats a block guarded by if (NOCKET_DEFAULT_SWITCH) as dead code
	 * in each caller, so changing it to true has no effect until those callers are recompiled.
	 */
	public static final boolean NOCKET_DEFAULT_SWITCH = false;


	// 退出阅读器后的书架引导标识前缀
	public static final String SP_KEY_SHELF_PULL_GUIDE_EXIT_READER = "sp_key_shelf_pull_guide_by_exit_reader_";
	//引导策略时间戳
	public static final String SP_KEY_SHELF_PULL_GUIDE_TIMESTAMP = "sp_key_shelf_pull_guide_time_stamp";

	// 新特性引导标识前缀
	public static final String SP_KEY_SHELF_PULL_GUIDE_NEW_VERSION = "sp_key_shelf_pull_guide_new_feature_";
	//书架章节列表
	public static final String SP_KEY_SHELF_VOICE_CHAPTER_LIST = "sp_key_shelf_voice_chapter_list_";
	//最近阅读标记
	public static final String SP_KEY_SHELF_BOOK_READ_STATUS = "read_status_";
	/**
	 * Like the shelf keys above it, ends with an underscore for appending an id.
	 */
	public static final String SP_KEY_SHELF_ALBUM_CHAPTER_LIST = "sp_key_shelf_album_chapter_list_";

	/**
	 * Listen-task keys whose values repeat their own names.
	 */
	public static final String SP_TING_LAST_TASK_BOOKID = "SP_TING_LAST_TASK_BOOKID";
	public static final String SP_TING_LAST_ALBUM_TYPE = "SP_TING_LAST_ALBUM_TYPE";
	//新免费模式相关
	public static final String SP_KEY_IS_FORBID_COMMON_DIALOG = "sp_key_is_forbid_common_dialog";
	public static final String SP_KEY_URL_BOOK_STORE_NEW_FREE_MODE_DIALOG = "sp_key_url_book_store_new_free_mode_dialog";
	public static final String SP_KEY_IS_FIRST_IN_NEW_FREE_MODE = "sp_key_is_first_in_new_free_mode";

	public static final String SP_KEY_AUDIO_COVER_URL = "SP_KEY_AUDIO_COVER_URL";
	public static final String SP_KEY_TIMESTAMP_SHOW_AUDIO_COVER = "sp_key_timestamp_show_audio_cover";
	public static final String SP_REMINDER_PERMISSION = "REMINDER_PERMISSION";
	public static final String SP_REMINDER_TITLE = "REMINDER_TITLE";
	/**
	 * The stored text, sp_key_tts_swtich_imd5, spells switch as swtich and must be used exactly.
	 */
	public static final String SP_KEY_TTS_SWITCH_IMD5 = "sp_key_tts_swtich_imd5";
	public static final String SP_TTS_ALL = "sp_tts_all";
	public static final String SP_TTS_ISADDSHELF = "sp_tts_isaddshelf";
	public static final String SP_KEY_BOOK_GUIDE_SKIP = "sp_key_book_guide_skip_style";
	/**
	 * The stored key is SP_P1, the same as the constant's name.
	 */
	public static final String SP_P1 = "SP_P1";

	public static final String SP_KEY_OAID = "sp_key_miithelper_oaid";

	public static final String SP_IS_CLICK_BOOKSTORE_PUBLISH = "sp_is_click_bookstore_publish";
	/**
	 * A prefix ending in an underscore; the rest of the key is appended to it.
	 */
	public static final String SP_KEY_BK_WD_ORIGIN = "sp_key_bk_wd_origin_";
	public static final String SP_LAST_UPLOAD_ADD_BOOKSHELF_TASK_DATE = "SP_LAST_UPLOAD_ADD_BOOKSHELF_TASK_DATE";

	/**
	 * Live notice and manor keys; SP_LIVE_NOTICE_RTN and SP_LAST_REQ_LIVE_NOTICE store text that
	 * begins with key_, not sp_.
	 */
	public static final String SP_LIVE_NOTICE_RTN = "key_live_notice_rtn";
	public static final String SP_LAST_REQ_LIVE_NOTICE = "key_last_req_live_notice";
	public static final String SP_MANOR_LAST_TIME_IN_BOOKSHELF = "sp_manor_last_time_in_bookshelf";
	public static final String SP_MANOR_IS_SHOW_IN_BOOKSHELF = "sp_manor_is_show_in_bookshelf";
	public static final String SP_MANOR_TIP_LAST_SHOW_DATE = "sp_manor_tip_last_show_date";

	//语音播放速率记录
	public static final String SP_KEY_TWS_AUDIO_REAL_SPEED = "sp_key_tws_audio_real_speed";

	//语音播放非本书相同语音电台提示
	public static final String SP_KEY_TWS_SHOW_SAME_AUDIO_TIP = "tws_show_same_audio_tip";
	/**
	 * SP_READ_STATUS_KEY below is the single character #.
	 */
	public static final String SP_PERSONAL_RECOMMAND_STATUS = "sp_personal_recommand_status";
	public static final String SP_KEY_BOOK_DETAIL_STYLE = "sp_key_book_detail_style";
	public static final String SP_KEY_BOOK_SHELF_STYLE = "sp_key_book_shelf_style";
	public static final String SP_FREE_REC_BOOK_REFRESH_TIME = "free_rec_book_refresh_time";
	public static final String SP_READ_STATUS_KEY = "#";

	//语音播放时锁屏开关
	public static final String SP_SCREEN_LOCK_WHEN_VOICE_PLAYING = "sp_screen_lock_when_voice_playing";

	/**
	 * Circle and recommended-book keys; the sp_rec_book_ entries store the name, author,
	 * description, id, type, time and tag as separate entries.
	 */
	public static final String SP_KEY_CIRCLE_UPDATE_TIME = "circle_update_time";
	public static final String SP_KEY_CIRCLE_RECENT_COUNT = "circle_recent_count";
	public static final String SP_KEY_CIRCLE_READ_CHAP_END_TEXT = "circle_read_chap_end_text";
	public static final String SP_KEY_REC_BOOK_NAME = "sp_rec_book_name";
	public static final String SP_KEY_REC_BOOK_AUTHOR = "sp_rec_book_author";
	public static final String SP_KEY_REC_BOOK_DESC = "sp_rec_book_desc";
	public static final String SP_KEY_REC_BOOK_ENC = "sp_rec_book_enc";
	public static final String SP_KEY_REC_BOOK_ID = "sp_rec_book_id";
	public static final String SP_KEY_REC_BOOK_LISTEN_BOOK_ID = "sp_rec_book_listen_book_id";
	public static final String SP_KEY_REC_BOOK_TYPE = "sp_rec_book_type";
	public static final String SP_KEY_REC_BOOK_TIME = "sp_rec_book_time";
	public static final String SP_KEY_REC_BOOK_TAG = "sp_rec_book_tag";
	public static final String SP_KEY_RECOMMEND = "sp_bkshelf_recommend";
	public static final String SP_KEY_RECOMMEND_BK = "sp_bkshelf_recommend_bk";

	/**
	 * Style and type values for the bottom VIP popup, compared as strings: image and
	 * chargeCashback are its two types.
	 */
	public static final String VIP_BOTTOM_STYLE = "vip_popup";
	public static final String VIP_BOTTOM_TYPE_CONTENT = "chargeCashback";
	public static final String VIP_BOTTOM_TYPE_IMAGE = "image";


}
