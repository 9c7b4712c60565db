/*
 * Persists the last selected tab and a pending reading-page record in the SPHelperTemp store under
 * two fixed keys. The record is saved as fastjson text, and an empty string stands for no record.
 */
package app.nav;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.utils.db.SPHelperTemp;

import model.PageRecord;

/**
 * 记录上次所在的Tab及跳转阅读页的记录
 */
public class PageRecordUtil {
    public static final String READ_PAGE_RECORD_KEY = "PageRecordUtil_READ_PAGE_RECORD";
    public static final String TAB_RECORD_KEY = "PageRecordUtil_TAB_RECORD";

    /**
     * 记录上次的Tab
     */
    public static void saveTabRecord(int tab) {
        SPHelperTemp.getInstance().setInt(TAB_RECORD_KEY, tab);
    }

    /**
     * 获取上次记录的Tab，没有记录时返回-1
     */
    public static int getTabRecord() {
        return SPHelperTemp.getInstance().getInt(TAB_RECORD_KEY, -1);

    }

    public static void clearReadPageRecord() {
        // Writing an empty string makes getReadPageRecord return null afterwards.
        SPHelperTemp.getInstance().setString(READ_PAGE_RECORD_KEY, "");
    }

    /**
     * 获取跳转阅读页的RecordJson
     */
    public static PageRecord getReadPageRecord() {
        String info = SPHelperTemp.getInstance().getString(READ_PAGE_RECORD_KEY, "");
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        return JSON.parseObject(info, PageRecord.class);
    }

    /**
     * 记录跳转阅读页的RecordJson
     */
    public static void saveReadPageRecord(PageRecord record) {
        // A null record is stored as the empty string, which has the same effect as
        // clearReadPageRecord.
        String info = "";
        if (record != null) {
            info = JSON.toJSONString(record);
        }
        SPHelperTemp.getInstance().setString(READ_PAGE_RECORD_KEY, info);

    }
}
