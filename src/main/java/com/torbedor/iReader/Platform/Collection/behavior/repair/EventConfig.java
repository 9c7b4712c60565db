/*
 * Holds the settings for one event-collection channel: log adapter class and path, a scene code
 * and a data-type code, start delay, in-memory cache limit, minimum log file size, topic, upload
 * listener and free-form extra data. Instances are normally put together through the nested
 * Builder, whose setters each store one value and return the builder for chaining, and whose
 * build() copies every builder field into a fresh EventConfig. The built config exposes its values
 * through plain getters, but every field is also public and can still be changed directly
 * afterwards.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.torbedor.iReader.reject.VersionCode;

import java.io.Serializable;

import upload.UploadListener;

public class EventConfig implements Serializable {

    /**
     * 日志创建类
     */
    public String mLogAdapter;
    /**
     * 日志存储地址
     */
    public String mLogPath;
    /**
     * 日志创建类型
     */
    public int mScene;
    /**
     * 采集配置的延迟创建的时间
     */
    public long mDelayTime;
    /**
     * 响应数据类型
     */
    public int mDataType;
    /**
     * 内存缓存的最大值
     */
    public int mCacheSize;
    /**
     * 日志文件最小值
     */
    public long mMinFileSize;

    public String mTopic;

    public UploadListener mUploadListener;

    //额外参数
    public Object mParamData;

    // 是否在应用启动时运行
    public boolean mRunOnAppStart;


    @VersionCode(7320000)
    public boolean isAtOnceReportHttpAfterWriteFile;
    @VersionCode(7320000)
    public boolean isQueueCustomConfig;


    /**
     * Scene codes meant for mScene. They share numbers with the data-type codes below (3 and 5
     * appear in both groups), so a value only has meaning together with the field it is stored in.
     */
    public static final int SCENE_NOT_REALTIME_CLICK = 7;

    public static final int SCENE_NOT_REALTIME_SHOWN = 6;

    @VersionCode(7320000)
    public static final int SCENE_NON_REALTIME_BUT_REAL_TIME = 8;

    public static final int SCENE_REALTIME_REPAIR = 5;

    public static final int SCENE_UC_EVENT = 4;

    /**
     * Data-type codes meant for mDataType, drawn from the same small int range as the scene codes.
     */
    public static final int DATA_COLLECT_APP = 3;

    @VersionCode(7410000)
    public static final int DATA_COLLECT_APP_NEW = 9;

    public static final int DATA_REALTIME_REPAIR = 5;

    public static final int SCENE_COLLECT_APP = 3;

    /**
     * Grouped with the two bookstore codes that follow, which are both 2, each in its own group.
     */
    public static final String SHOW_BOOK_STORE = "SHOW_BOOK_STORE";
    public static final int DATA_TYPE_BOOKSTORE = 2;
    public static final int SCENE_BOOKSTORE_SHOW = 2;


    /**
     * A config created here directly keeps every field at its Java default, so mRunOnAppStart is
     * false, unlike one built by Builder where it starts true.
     */
    public EventConfig() {
    }

    public String getLogAdapter() {
        return mLogAdapter;
    }

    public String getLogPath() {
        return mLogPath;
    }

    public int getScene() {
        return mScene;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

    public int getDataType() {
        return mDataType;
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public long getMinFileSize() {
        return mMinFileSize;
    }

    public String getTopic() {
        return mTopic;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    public Object getParamData() {
        return mParamData;
    }

    public boolean runOnAppStart() {
        return mRunOnAppStart;
    }

    @VersionCode(7320000)
    public boolean isAtOnceReportHttpAfterWriteFile() {
        return isAtOnceReportHttpAfterWriteFile;
    }

    @VersionCode(7320000)
    public boolean isQueueCustomConfig() {
        return isQueueCustomConfig;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while the listener and extra data print
        // through their own toString(); null references print as null.
        return "EventConfig{" +
                "mLogAdapter='" + mLogAdapter + '\'' +
                ", mLogPath='" + mLogPath + '\'' +
                ", mScene=" + mScene +
                ", mDelayTime=" + mDelayTime +
                ", mDataType=" + mDataType +
                ", mCacheSize=" + mCacheSize +
                ", mMinFileSize=" + mMinFileSize +
                ", mTopic='" + mTopic + '\'' +
                ", mUploadListener=" + mUploadListener +
                ", mParamData=" + mParamData +
                ", mRunOnAppStart=" + mRunOnAppStart +
                ", isAtOnceReportHttpAfterWriteFile=" + isAtOnceReportHttpAfterWriteFile +
                ", isQueueCustomConfig=" + isQueueCustomConfig +
                '}';
    }

    /**
     * Mirrors every EventConfig field. Setters may be called in any order and repeated, with the
     * last call winning; build() applies no validation, so unset numbers stay 0 and unset
     * references stay null.
     */
    public static class Builder implements Serializable {
        public String mLogAdapter;
        public String mLogPath;
        public int mScene;
        public long mDelayTime;
        public int mDataType;
        public int mCacheSize;
        public long mMinFileSize;

        public String mTopic;

        public UploadListener mUploadListener;

        public Object mParamData;
        /**
         * Starts as true, so configs from build() run on app start unless runOnAppStart(false) is
         * called first.
         */
        public boolean mRunOnAppStart = true;
        public boolean isAtOnceReportHttpAfterWriteFile;
        public boolean isQueueCustomConfig;
        public Builder() {

        }

        public Builder setLogAdapter(String logAdapter) {
            mLogAdapter = logAdapter;
            return this;
        }

        public Builder setLogPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        public Builder setScene(int scene) {
            mScene = scene;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            mDelayTime = delayTime;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            mCacheSize = cacheSize;
            return this;
        }

        /**
         * The int argument is widened into the long field; a size above Integer.MAX_VALUE has to
         * be assigned to mMinFileSize directly.
         */
        public Builder setMinFileSize(int fileSize) {
            mMinFileSize = fileSize;
            return this;
        }


        public Builder setTopic(String topic) {
            mTopic = topic;
            return this;
        }

        public Builder setUploadListener(UploadListener uploadListener) {
            mUploadListener = uploadListener;
            return this;
        }

        public Builder setParamData(Object paramData) {
            mParamData = paramData;
            return this;
        }

        public Builder runOnAppStart(boolean runOnAppStart) {
            mRunOnAppStart = runOnAppStart;
            return this;
        }

        @VersionCode(7320000)
        public Builder setAtOnceReportHttpAfterWriteFile(boolean atOnceReportHttpAfterWriteFile) {
            isAtOnceReportHttpAfterWriteFile = atOnceReportHttpAfterWriteFile;
            return this;
        }

        @VersionCode(7320000)
        public Builder setQueueCustomConfig(boolean queueCustomConfig) {
            isQueueCustomConfig = queueCustomConfig;
            return this;
        }

        /**
         * Copies the builder's current state field by field into a new instance. Later setter
         * calls do not affect configs already built, but the listener and extra-data objects are
         * shared by reference, not duplicated.
         */
        public EventConfig build() {
            EventConfig eventConfig = new EventConfig();
            eventConfig.mLogAdapter = mLogAdapter;
            eventConfig.mLogPath = mLogPath;
            eventConfig.mScene = mScene;
            eventConfig.mDelayTime = mDelayTime;
            eventConfig.mDataType = mDataType;
            eventConfig.mCacheSize = mCacheSize;
            eventConfig.mMinFileSize = mMinFileSize;
            eventConfig.mTopic = mTopic;
            eventConfig.mUploadListener = mUploadListener;
            eventConfig.mParamData = mParamData;
            eventConfig.mRunOnAppStart = mRunOnAppStart;
            eventConfig.isAtOnceReportHttpAfterWriteFile = isAtOnceReportHttpAfterWriteFile;
            eventConfig.isQueueCustomConfig = isQueueCustomConfig;
            return eventConfig;
        }
    }
}
