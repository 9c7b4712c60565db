/*
 * Tracks reading time for one user, read type and book by marking each minute read in a per-day
 * bitmap, adding newly marked minutes to readCount, and saving each day through ReadTimeDao. The
 * constructor loads the current day and starts the clock. onResume, onPause, onExit, onReset and
 * onPageChanged all route through updateReadTime, which turns the time since the last resume into
 * minute bits. upload then posts all stored days as signed, gzipped JSON through uploadReadTime,
 * whose HTTP callback deletes the sent records and resets readCount. For TYPE_ONE, pages seen per
 * chapter are also kept as percent ranges, and reportReadRanges merges them to report chapters
 * that are mostly read.
 */
package reader.stat;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import sign.ParamSigner;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import readdb.ReadCountDao;
import readdb.ReadTimeDao;

import http.HttpEvent;
import http.HttpListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import task.TaskRunner;

import util.StringUtil;
import util.Compressor;
import util.NetworkUtil;

import prefs.Prefs;

import readstat.ReadStatConfig;

/**
 * One instance covers a single user, read type and book. The HTTP callbacks write only the
 * volatile upload-state fields and readCount.
 */
public class ReadTimeTracker
{

    /**
     * onPageChanged also uses MIN_SAMPLE_COUNT / 2, which is integer division and gives 1.
     */
    public static final int MIN_SAMPLE_COUNT = 3;
    public static final byte NO_VALUE = -1;
    /**
     * Used as the idle threshold for TYPE_ONE. Other types use LONG_IDLE_MS, so a page held longer
     * than this counts as idle.
     */
    public static final int SHORT_IDLE_MS = 1000;
    public static final int LONG_IDLE_MS = 5000;
    /**
     * For TYPE_ONE, at most three minutes after the last activity count as reading. Other types
     * use Integer.MAX_VALUE instead.
     */
    public static final int MAX_GAP_MS = 180000;
    public static final int MIN_UPLOAD_MINUTES = 5;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    public static final int NO_LIMIT = -1;
    public static final int NONE = 0;
    public static final int RANGE_MS_5MIN = 300000;
    public static final int RANGE_MS_2MIN = 120000;
    /**
     * The product is computed in long. Thirty days is 2,592,000,000 ms, which exceeds
     * Integer.MAX_VALUE.
     */
    public static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000L;
    public static final int COUNT_THREE = 3;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_26 = 26;
    public static final int TYPE_27 = 27;
    public static final int TYPE_28 = 28;
    public static final int TYPE_UNKNOWN = 9999;

    public String userName;
    public int bookId;
    public int readType;
    /**
     * Reading clock in epoch milliseconds, seeded from DATE.getFixedTimeStamp and then advanced by
     * elapsedRealtime deltas. The minute bitmap is always indexed from this value.
     */
    public long accumulatedTime;
    /**
     * Both of these hold SystemClock.elapsedRealtime values, not epoch times. lastActiveTime moves
     * on page turns, resumes and flushes.
     */
    public long lastResumeTime;
    public long lastActiveTime;
    /**
     * Set to 23:59:59.999 of accumulatedTime's day. A calcTime past it means the reading crossed
     * midnight.
     */
    public long dayEndTime;
    /**
     * Minutes newly marked while this tracker has been alive. Set back to 0 after a successful
     * time upload.
     */
    public int readCount;
    public boolean isClosed;
    /**
     * chapterBytes holds 13 bytes (104 bits), one bit per percent of a chapter. timeBytes holds
     * 180 bytes (1440 bits), one bit per minute of the day.
     */
    public byte[] chapterBytes;
    public byte[] timeBytes;
    public float startPercent;
    public float endPercent;
    /**
     * -1 means no chapter segment is open.
     */
    public volatile int segmentChapterId = -1;
    public volatile int lastUploadChapter;
    /**
     * Starts at 0. Set to STATE_ACTIVE while an upload is prepared or in flight, -1 after a
     * failure or a non-success reply, and STATE_DONE after the server accepts it.
     */
    public volatile int chapterUploadState;
    public volatile int timeUploadState;
    /**
     * Percent ranges as {start, end}, with start and end scaled from 0 to 100. currentRange is the
     * page on screen and joins readRanges only once it was held past the idle threshold.
     */
    public List<int[]> readRanges;
    public int[] currentRange;
    /**
     * True when timeInfo came from storage. When false, the first flush of the day checks for a
     * minute already counted.
     */
    public boolean dayStarted;
    public ReadCountInfo countInfo;
    public ReadTimeInfo timeInfo;

    /**
     * Keeps the exact records that went into the JSON, so the callback deletes only what was sent.
     */
    public static class UploadPayload
    {
        public String json;
        public List<ReadTimeInfo> records;

        public UploadPayload(String json, List<ReadTimeInfo> records)
        {
            this.json = json;
            this.records = records;
        }
    }

    /**
     * Delegates with both percents 0, so pageEndIdx is not greater than pageStartIdx and no range
     * is opened.
     */
    public ReadTimeTracker(int readType, int bookId, int chapterId)
    {
        this(readType, bookId, chapterId, -1, 0, 0);
    }

    public ReadTimeTracker(int readType, int bookId, int chapterId, int paraIndex, float startPercent, float endPercent)
    {
        userName = PluginRely.getUserName();
        this.readType = readType;
        this.bookId = bookId;
        if (!isRecording())
        {
            return;
        }
        log(userName + ", bookId=" + bookId);
        isClosed = false;
        this.startPercent = startPercent;
        this.endPercent = endPercent;
        // Seeds the clock from the fixed timestamp and loads or creates the record for that day.
        loadTimeInfo(accumulatedTime = DATE.getFixedTimeStamp());
        dayEndTime = endOfDay(accumulatedTime);
        lastActiveTime = lastResumeTime = now();
        if (readType == TYPE_ONE)
        {
            // lastUploadChapter defaults to 0. Setting it to -1 lets chapter 0 count as a new
            // chapter on the first page turn.
            if (chapterId == 0 && startPercent == endPercent && endPercent < 100)
            {
                lastUploadChapter = -1;
            }
            // Percents are fractions. The start is floored and the end is rounded up, so 0.123 to
            // 0.456 becomes 12 to 46.
            int pageStartIdx = (int) (startPercent * 100);
            int pageEndIdx = (int) Math.ceil(endPercent * 100);
            if (chapterId >= 0 && pageEndIdx > pageStartIdx)
            {
                segmentChapterId = chapterId;
                readRanges = new ArrayList<>();
                currentRange = new int[] { pageStartIdx, pageEndIdx };
            }
        }
        logChapter(true, DATE.getDateYMDHMS(new Date(accumulatedTime)));
    }

    private boolean isRecording()
    {
        return !isClosed;
    }

    public void log(String msg)
    {
        logEvent(readType, msg);
    }

    private void logChapter(boolean detail, String msg)
    {
        logStateEvent(readType, detail, msg);
    }

    public boolean isSameBook(int readType, int bookId)
    {
        return this.readType == normalizeType(readType) && this.bookId == bookId;
    }

    public boolean isSameUser(String userName)
    {
        return userName != null && userName.equals(this.userName);
    }

    /**
     * Advances the clock by the paused span so it stays aligned with real time. Moving
     * lastResumeTime to now keeps that span from being marked as read.
     */
    public void onResume()
    {
        if (!isRecording())
        {
            return;
        }
        long nowMs = now();
        accumulatedTime = accumulatedTime + nowMs - lastResumeTime;
        // A pause that ran past midnight switches timeInfo and timeBytes to the new day's record.
        if (accumulatedTime > dayEndTime)
        {
            loadTimeInfo(accumulatedTime);
        }
        dayEndTime = endOfDay(accumulatedTime);
        lastResumeTime = nowMs;
        lastActiveTime = nowMs;
        logChapter(true, "重新可见，开始计时=" + DATE.getDateYMDHMS(new Date(accumulatedTime)));
    }

    /**
     * Flushes the minutes read so far. Only non-TYPE_ONE books upload here, and only after more
     * than 5 counted minutes.
     */
    public void onPause()
    {
        if (!isRecording())
        {
            return;
        }
        log("");
        updateReadTime(false, bookId, 0, 0, 0, false);
        if (TYPE_ONE != readType)
        {
            if (getReadCount(readType, bookId) > 5)
            {
                logChapter(true, "");
                upload(false, false);
            }
        }
    }

    public void onReset()
    {
        logChapter(true, "");
        updateReadTime(false, bookId, 0, 0, 0, false);
    }

    @VersionCode(10800)
    public void onExit()
    {
        if (!isRecording())
        {
            return;
        }
        log("");
        updateReadTime(false, bookId, 0, 0, 0, false);
    }

    /**
     * Flushes with the new page, so the chapter range logic runs and any idle time on the previous
     * page is counted.
     */
    public void onPageChanged(int chapterId, int pageEndIndex, boolean isLastIndex, float pageStartPercent, float pageEndPercent)
    {
        if (!isRecording())
        {
            return;
        }
        log(chapterId + "， isLastIndex=" + isLastIndex + ", " + pageStartPercent + "" + pageEndPercent);
        updateReadTime(true, bookId, chapterId, (int) (pageStartPercent * 100), (int) Math.ceil(100 * pageEndPercent), isLastIndex);
        startPercent = pageStartPercent;
        endPercent = pageEndPercent;
        lastActiveTime = now();
        log("翻页，lastUploadChapter=" + lastUploadChapter + "， chapId=" + chapterId + ", mCurReadTotalTime=" + readCount + ",  pageMaxPercent=" + pageEndPercent);
        // Parsed as ((new chapter && readCount >= 1) || readCount >= 3) && pageEndPercent >= 0.5.
        // For example, chapter 7 after an upload for 5, with readCount 1 and end 0.6, uploads.
        // force is true because updateReadTime just ran.
        if ((lastUploadChapter != chapterId && readCount >= MIN_SAMPLE_COUNT / 2 || readCount >= MIN_SAMPLE_COUNT) && pageEndPercent >= 0.5f)
        {
            lastUploadChapter = chapterId;
            upload(false, true);
        }
    }

    /**
     * isClose marks the tracker closed, so every later lifecycle call returns early. Without
     * isClose, an upload is skipped while one is STATE_ACTIVE.
     */
    public void upload(boolean isClose, boolean force)
    {
        if (!isRecording())
        {
            return;
        }
        log("" + isClose);
        if (isClose)
        {
            isClosed = true;
        }
        boolean notStarted = timeUploadState <= 0;
        boolean needUpload = notStarted | (STATE_DONE == timeUploadState);
        if (isClose || needUpload)
        {
            if (!force)
            {
                updateReadTime(false, bookId, 0, 0, 0, false);
            }
            uploadReadTime(isClose);
        }
    }

    /**
     * Types 24 and 5 are folded into TYPE_ONE. All other values pass through unchanged.
     */
    public static int normalizeType(int type)
    {
        return (24 == type || 5 == type) ? TYPE_ONE : type;
    }

    public static String getTypeDesc(int type)
    {
        return "" + (type != TYPE_ONE ? type != TYPE_26 ? type != TYPE_27 ? "" : "" : "" : "");
    }

    /**
     * Loads every stored day for this user and read type, deletes days at least 30 days old, and
     * groups the rest by date. Builds a JSON object keyed by date, with one array entry per book.
     * Returns null when nothing is left or on any exception, including a date that fails to parse,
     * so no request is sent.
     */
    @SuppressLint("SimpleDateFormat")
    private UploadPayload buildTimeUploadData()
    {
        List<ReadTimeInfo> records = ReadTimeDao.getInstance().queryUser(readType, userName);
        if (records == null || records.size() == 0)
        {
            return null;
        }
        long expireDate = DATE.getFixedTimeStamp() - MONTH_MS;
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            Iterator<ReadTimeInfo> iterator = records.iterator();
            while (iterator.hasNext())
            {
                ReadTimeInfo item = iterator.next();
                long timeStamp = sdf.parse(item.mFormatDate).getTime();
                if (timeStamp <= expireDate)
                {
                    ReadTimeDao.getInstance().delete(item);
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    iterator.remove();
                }
            }
            if (records.size() == 0)
            {
                return null;
            }
            Map<String, List<ReadTimeInfo>> grouped = new HashMap<>();
            for (ReadTimeInfo item : records)
            {
                List<ReadTimeInfo> day = grouped.get(item.mFormatDate);
                if (day == null)
                {
                    day = new ArrayList<>();
                    grouped.put(item.mFormatDate, day);
                }
                day.add(item);
            }
            JSONObject root = new JSONObject();
            for (Map.Entry<String, List<ReadTimeInfo>> entry : grouped.entrySet())
            {
                JSONArray books = new JSONArray();
                for (ReadTimeInfo item : entry.getValue())
                {
                    JSONObject book = new JSONObject();
                    book.put("", item.mBookId);
                    book.put("res", getTypeLabel(item.mType));
                    book.put("", item.mData);
                    books.put(book);
                }
                root.put(entry.getKey(), books);
            }
            return new UploadPayload(root.toString(), records);
        } catch (Exception e)
        {
            LOG.E("getReadTimeUploadData", e.getMessage());
            return null;
        }
    }

    private String getTypeLabel(int type)
    {
        switch (type)
        {
        case TYPE_ONE:
            return "";
        case TYPE_26:
            return "";
        case TYPE_27:
            return "";
        case TYPE_28:
            return "";
        case TYPE_UNKNOWN:
            return "";
        default:
            return "";
        }
    }

    /**
     * Synchronized, and it sets STATE_ACTIVE first, so a concurrent upload() sees an active upload
     * and skips. Each early exit sets -1, which lets the next upload() try again.
     */
    private synchronized void uploadReadTime(final boolean isClose)
    {
        timeUploadState = STATE_ACTIVE;
        if (NetworkUtil.isNetworkInvalid())
        {
            timeUploadState = -1;
            return;
        }
        final UploadPayload payload = buildTimeUploadData();
        if (payload == null || payload.json == null)
        {
            timeUploadState = -1;
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object data)
            {
                // Event 0 only clears the state. Event 5 carries a string body, and only code 0 in
                // that body deletes the sent days and resets readCount.
                if (msgId == 0)
                {
                    timeUploadState = -1;
                } else if (msgId == 5)
                {
                    timeUploadState = -1;
                    try
                    {
                        JSONObject json = new JSONObject((String) data);
                        if (json.optInt("code") == 0)
                        {
                            if (payload.records != null)
                            {
                                for (ReadTimeInfo item : payload.records)
                                {
                                    ReadTimeDao.getInstance().delete(item);
                                }
                            }
                            logChapter(true, isClose + "" + bookId);
                            readCount = 0;
                            APP.mNeedRefreshReadTime = true;
                            timeUploadState = STATE_DONE;
                        }
                    } catch (Exception e)
                    {
                        LOG.E("uploadReadTime_error", e.getMessage());
                    }
                }
            }
        });
        Map<String, String> params = new HashMap<>(buildParams(payload.json));
        logChapter(true, "上传, isClose=" + isClose + ", data=" + new JSONObject(params).toString());
        try
        {
            // The signed parameter map is serialized to JSON, encoded as UTF-8, compressed, and
            // posted as the request body.
            byte[] gzipData = Compressor.compress(new JSONObject(params).toString().getBytes("UTF-8"));
            channel.post(URL.appendURLParam(URL.URL_UPLOAD_READ_TIME), gzipData);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * For example, user "u" with book 12 gives "readTime_u_12" for TYPE_ONE and "readTime_u_12_26"
     * for type 26.
     */
    private String readTimeKey(int readType, int bookId)
    {
        String key = "readTime_" + userName + "_" + bookId;
        if (TYPE_ONE != readType)
        {
            key = key + "_" + readType;
        }
        return key;
    }

    /**
     * Under this key updateReadTime stores the last calcTime it counted, which is read back to
     * avoid counting a minute twice.
     */
    private String readTimeLastKey(int readType, int bookId)
    {
        String key = "readTime_lastTime_" + userName + "_" + bookId;
        if (TYPE_ONE != readType)
        {
            key = key + "_" + readType;
        }
        return key;
    }

    /**
     * Estimates readCount plus the minutes not yet flushed, without changing any state. When
     * active with no page turn since resume, the snapshot stays 0 and nothing is added. When idle
     * past the max gap, the count is capped at lastActiveTime plus the gap.
     */
    public int getReadTime()
    {
        int time = readCount;
        long nowMs = now();
        long snapshotTime = 0;
        boolean shortIdle = nowMs - lastActiveTime > getIdleThresholdMs();
        if (!shortIdle)
        {
            if (lastActiveTime > lastResumeTime)
            {
                snapshotTime = accumulatedTime + nowMs - lastResumeTime;
            }
        } else if (nowMs - lastActiveTime > getMaxGapMs())
        {
            snapshotTime = accumulatedTime + lastActiveTime - lastResumeTime + getMaxGapMs();
        } else
        {
            snapshotTime = accumulatedTime + nowMs - lastResumeTime;
        }
        if (snapshotTime > accumulatedTime)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(accumulatedTime);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long start = calendar.getTimeInMillis();
            calendar.setTimeInMillis(snapshotTime);
            // Setting second 60 rolls over to the next minute. So a clock at 10:00:30 and a
            // snapshot at 10:02:10 span 10:00 to 10:03, which is 3 minutes.
            calendar.set(Calendar.SECOND, 60);
            calendar.set(Calendar.MILLISECOND, 0);
            long end = calendar.getTimeInMillis();
            long minutes = (end - start) / (60 * 1000);
            long lastTime = Prefs.getInstance().getLong(readTimeLastKey(readType, bookId), 0);
            // If the stored last-counted time formats the same as accumulatedTime, that first
            // minute was already counted and is taken off.
            if (isSameDay(accumulatedTime, lastTime))
            {
                minutes -= 1;
            }
            if (minutes > 0)
            {
                time = (int) (time + minutes);
            }
        }
        return time;
    }

    @VersionCode(10400)
    public int computeReadCount()
    {
        int count = getReadCount(readType, bookId);
        long nowMs = now();
        long snapshotTime = 0;
        boolean shortIdle = nowMs - lastActiveTime > getIdleThresholdMs();
        if (!shortIdle)
        {
            if (lastActiveTime > lastResumeTime)
            {
                snapshotTime = accumulatedTime + nowMs - lastResumeTime;
            }
        } else if (nowMs - lastActiveTime > getMaxGapMs())
        {
            snapshotTime = accumulatedTime + lastActiveTime - lastResumeTime + getMaxGapMs();
        } else
        {
            snapshotTime = accumulatedTime + nowMs - lastResumeTime;
        }
        if (snapshotTime > accumulatedTime)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(accumulatedTime);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long start = calendar.getTimeInMillis();
            calendar.setTimeInMillis(snapshotTime);
            calendar.set(Calendar.SECOND, 60);
            calendar.set(Calendar.MILLISECOND, 0);
            long end = calendar.getTimeInMillis();
            long minutes = (end - start) / (60 * 1000);
            long lastTime = Prefs.getInstance().getLong(readTimeLastKey(readType, bookId), 0);
            if (isSameDay(accumulatedTime, lastTime))
            {
                minutes -= 1;
            }
            if (minutes > 0)
            {
                count = (int) (count + minutes);
            }
        }
        return count;
    }

    /**
     * Maps a time to the minute bit it ends in: partial minutes round up, then 1 is subtracted. So
     * 10:05:00 gives 604 and 10:05:30 gives 605.
     */
    private int minuteOfDay(long timeMs)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int total = hour * 60 + minute + (second > 0 ? 1 : 0);
        // the first second of the day is minute 0, not -1
        return Math.max(total - 1, 0);
    }

    /**
     * Does nothing for non-positive book ids or when local records exist for the book. The
     * listener passes a positive server total to refreshReadCount on code 0.
     */
    private void fetchServerReadTime(int readType, int bookId)
    {
        if (bookId <= 0)
        {
            return;
        }
        if (ReadTimeDao.getInstance().count(readType, bookId, userName) > 0)
        {
            return;
        }
        logEvent(readType, "");
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object data)
            {
                if (msgId == 5)
                {
                    try
                    {
                        JSONObject json = new JSONObject((String) data);
                        if (json.optInt("code") == 0)
                        {
                            int serverTime = json.optInt("body");
                            logEvent(readType, "服务端返回总时长=" + serverTime + "" + getReadCount(readType, bookId));
                            refreshReadCount(readType, bookId, serverTime);
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
        });
    }

    private void refreshReadCount(int readType, int bookId, int serverTime)
    {
        if (serverTime > 0)
        {
            getReadCount(readType, bookId);
        }
    }

    /**
     * Applies to TYPE_ONE only. The state is set only when there is chapter data, and a code 0
     * reply deletes this book's chapter records.
     */
    private void uploadReadCount(final boolean isClose)
    {
        if (TYPE_ONE != readType)
        {
            return;
        }
        if (NetworkUtil.isNetworkInvalid())
        {
            return;
        }
        final String data = buildChapterJson();
        logChapter(false, "上传, isClose=" + isClose + ", data=" + data);
        if (StringUtil.isEmpty(data))
        {
            return;
        }
        chapterUploadState = STATE_ACTIVE;
        HttpChannel channel = new HttpChannel();
        channel.setListener(new HttpListener()
        {
            @Override
            public void onHttpEvent(HttpEvent event, int msgId, Object result)
            {
                if (msgId == 0)
                {
                    chapterUploadState = -1;
                } else if (msgId == 5)
                {
                    chapterUploadState = -1;
                    try
                    {
                        JSONObject json = new JSONObject((String) result);
                        if (json.optInt("code") == 0)
                        {
                            logChapter(false, "" + isClose);
                            chapterUploadState = STATE_DONE;
                            ReadCountDao.getInstance().delete(readType, bookId, userName);
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
        });
    }

    /**
     * Returns an empty string when there are no records, which stops uploadReadCount. On
     * JSONException, whatever was built so far is returned.
     */
    private String buildChapterJson()
    {
        List<ReadCountInfo> list = ReadCountDao.getInstance().queryBook(readType, bookId, userName);
        if (list == null || list.size() == 0)
        {
            return "";
        }
        JSONObject rootJson = new JSONObject();
        try
        {
            rootJson.put("bookId", String.valueOf(bookId));
            JSONArray arrayJson = new JSONArray();
            for (int i = 0, size = list.size(); i < size; i++)
            {
                JSONObject json = new JSONObject();
                json.put("chapterId", list.get(i).mChapId);
                json.put("chapterNum", list.get(i).mChapWordCount);
                json.put("words", list.get(i).mData);
                arrayJson.put(json);
            }
            rootJson.put("chapters", arrayJson);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return rootJson.toString();
    }

    /**
     * Loads or creates the chapter record. A missing or wrongly sized bitmap is replaced by 13
     * empty bytes, enough for percent indices 0 to 99.
     */
    private void loadChapterInfo(int chapterId, int chapterWordCount)
    {
        if (TYPE_ONE != readType)
        {
            return;
        }
        countInfo = ReadCountDao.getInstance().queryChapter(readType, bookId, userName, chapterId);
        chapterBytes = null;
        if (countInfo == null)
        {
            countInfo = new ReadCountInfo();
            countInfo.mType = readType;
            countInfo.mBookId = bookId;
            countInfo.mUserName = userName;
            countInfo.mChapId = chapterId;
            countInfo.mChapWordCount = chapterWordCount;
        } else
        {
            chapterBytes = BASE64.decode(countInfo.mData);
        }
        // one bit per percent of the chapter
        if (chapterBytes == null || chapterBytes.length != 13)
        {
            chapterBytes = new byte[13];
        }
        logChapter(false, "" + chapterId);
    }

    /**
     * Looks up the record for the day formatted from timeMs. A new record leaves dayStarted false,
     * so the first flush of that day runs the repeat check.
     */
    private void loadTimeInfo(long timeMs)
    {
        String user = userName;
        String date = formatDate(timeMs);
        timeInfo = ReadTimeDao.getInstance().queryDay(readType, bookId, user, date);
        timeBytes = null;
        if (timeInfo == null)
        {
            timeInfo = new ReadTimeInfo();
            timeInfo.mType = readType;
            timeInfo.mBookId = bookId;
            timeInfo.mUserName = user;
            timeInfo.mFormatDate = date;
            dayStarted = false;
        } else
        {
            timeBytes = BASE64.decode(timeInfo.mData);
            dayStarted = true;
        }
        // one bit per minute of the day
        if (timeBytes == null || timeBytes.length != 3 * 60)
        {
            timeBytes = new byte[3 * 60];
        }
    }

    /**
     * Turns the time since the last resume into minute bits and returns how many minutes were
     * newly marked, including any from the day before midnight. For TYPE_ONE page changes, it
     * first updates the chapter ranges.
     */
    private int updateReadTime(boolean isChapterChange, int bookId, int chapterId, int startIndex, int endIndex, boolean isLastIndex)
    {
        int added = 0;
        long nowMs = now();
        boolean isIdle = nowMs - lastActiveTime > getIdleThresholdMs();
        if (isChapterChange && TYPE_ONE == readType)
        {
            // Only a page held past the idle threshold joins readRanges. Quick flips through pages
            // are dropped.
            if (isIdle && currentRange != null && readRanges != null)
            {
                logChapter(true, "" + segmentChapterId + ", " + currentRange[0] + "" + currentRange[1]);
                readRanges.add(currentRange);
            }
            currentRange = null;
            if (segmentChapterId == -1 && chapterId >= 0 && endIndex > startIndex)
            {
                segmentChapterId = chapterId;
                readRanges = new ArrayList<>();
                currentRange = new int[] { startIndex, endIndex };
            } else if (chapterId == -1)
            {
                reportReadRanges(readRanges, segmentChapterId, bookId);
                segmentChapterId = -1;
                readRanges = null;
            } else if (isLastIndex && endIndex == 100)
            {
                if (readRanges != null)
                {
                    readRanges.add(new int[] { startIndex, endIndex });
                }
                reportReadRanges(readRanges, segmentChapterId, bookId);
                segmentChapterId = chapterId;
                readRanges = new ArrayList<>();
                currentRange = new int[] { startIndex, endIndex };
            } else if (segmentChapterId != -1 && segmentChapterId != chapterId)
            {
                reportReadRanges(readRanges, segmentChapterId, bookId);
                segmentChapterId = chapterId;
                readRanges = new ArrayList<>();
                currentRange = new int[] { startIndex, endIndex };
            } else
            {
                currentRange = new int[] { startIndex, endIndex };
            }
        }
        long calcTime = 0;
        // calcTime is the clock value up to which minutes count. It stays 0 when nothing should
        // count, such as an active reader with no page turn since resume.
        if (isIdle)
        {
            if (nowMs - lastActiveTime > getMaxGapMs())
            {
                calcTime = accumulatedTime + lastActiveTime - lastResumeTime + getMaxGapMs();
            } else if (isChapterChange || nowMs - lastResumeTime < 20000)
            {
                // The indices are ints, so this holds only when startIndex is 0 or less and
                // endIndex is at least 1.
                if (startIndex <= 0.5f && endIndex >= 0.5f)
                {
                    if (nowMs - lastResumeTime >= 60000)
                    {
                        calcTime = accumulatedTime + nowMs - lastResumeTime;
                    }
                }
            } else
            {
                calcTime = accumulatedTime + nowMs - lastResumeTime;
            }
        } else
        {
            if (lastActiveTime > lastResumeTime)
            {
                calcTime = accumulatedTime + nowMs - lastResumeTime;
            }
        }
        if (calcTime > 0)
        {
            // the reading clock at nowMs, kept when accumulatedTime moves to midnight below
            long clockNow = accumulatedTime + nowMs - lastResumeTime;
            int previousDayCount = 0;
            // When the span crosses midnight, the old day's minutes up to 23:59 are marked and
            // saved. Then the new day is loaded and marking starts from its first millisecond.
            if (calcTime > dayEndTime)
            {
                // the reading crossed midnight: finish the previous day first
                logChapter(true, "");
                int count = countSetBits(timeBytes, minuteOfDay(accumulatedTime), minuteOfDay(dayEndTime) + 1);
                logChapter(true, "前一天数据，新增数=" + count + "" + DATE.getDateYMDHM(accumulatedTime) + " ~ " + DATE.getDateYMDHM(dayEndTime) + "");
                previousDayCount = 0 + count;
                addReadMinutes(readType, bookId, count);
                timeInfo.mData = BASE64.encode(timeBytes);
                if (!(timeInfo.mId > -1 && ReadTimeDao.getInstance().update(timeInfo) > 0))
                {
                    timeInfo.mId = ReadTimeDao.getInstance().insert(timeInfo);
                }
                loadTimeInfo(calcTime);
                accumulatedTime = startOfDay(calcTime);
            }
            boolean isRepeat = false;
            if (!dayStarted)
            {
                dayStarted = true;
                long lastTime = Prefs.getInstance().getLong(readTimeLastKey(readType, bookId), 0);
                // When this day wasn't in storage but the last counted time formats the same as
                // accumulatedTime, one minute is held back from readCount.
                isRepeat = isSameDay(lastTime, accumulatedTime);
                logChapter(true, "" + isRepeat);
            }
            // Marking is idempotent. With a clock at 10:00:20 and calcTime 10:02:50, bits 600 to
            // 602 are set, and only bits not already set are counted.
            int newCount = countSetBits(timeBytes, minuteOfDay(accumulatedTime), minuteOfDay(calcTime) + 1);
            logChapter(true, "当天数据，新增数=" + newCount + "" + DATE.getDateYMDHM(accumulatedTime) + " ~ " + DATE.getDateYMDHM(calcTime) + "");
            added = previousDayCount + newCount;
            Prefs.getInstance().setLong(readTimeLastKey(readType, bookId), calcTime);
            addReadMinutes(readType, bookId, newCount - (isRepeat ? 1 : 0));
            logChapter(true, "" + getReadCount(readType, bookId));
            if (newCount >= 1)
            {
                timeInfo.mData = BASE64.encode(timeBytes);
                boolean shouldInsert = !(timeInfo.mId > -1 && ReadTimeDao.getInstance().update(timeInfo) > 0);
                if (shouldInsert)
                {
                    timeInfo.mId = ReadTimeDao.getInstance().insert(timeInfo);
                }
            }
            // lastResumeTime and lastActiveTime are reset together, so the next flush counts only
            // time after now.
            accumulatedTime = clockNow;
            dayEndTime = endOfDay(accumulatedTime);
            lastResumeTime = nowMs;
            lastActiveTime = nowMs;
        }
        return added;
    }

    /**
     * Other types use Integer.MAX_VALUE, a gap of about 24.8 days.
     */
    private int getMaxGapMs()
    {
        return TYPE_ONE == readType ? MAX_GAP_MS : Integer.MAX_VALUE;
    }

    private int getIdleThresholdMs()
    {
        return TYPE_ONE == readType ? SHORT_IDLE_MS : LONG_IDLE_MS;
    }

    /**
     * The formatted date is used both as the DAO day key and as the date for range reports.
     */
    private String formatDate(long timeMs)
    {
        return Util.getTimeFormatStr(new Date(timeMs), "");
    }

    private long endOfDay(long timeMs)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Lands one millisecond after midnight, which minuteOfDay maps to minute 0.
     */
    private long startOfDay(long timeMs)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMs);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * A non-positive time, such as the 0 default of a missing preference, is never treated as
     * matching.
     */
    private boolean isSameDay(long firstTimeMs, long secondTimeMs)
    {
        return firstTimeMs > 0 && secondTimeMs > 0 && DATE.getDateYMDHM(firstTimeMs).equals(DATE.getDateYMDHM(secondTimeMs));
    }

    /**
     * The 0xff mask stops sign extension, so byte -1 counts as 8 bits, not 32.
     */
    public static int countBits(byte value)
    {
        return Integer.bitCount(value & 0xff);
    }

    /**
     * Sets the bits in [fromBit, toBit) and returns how many of them were newly set.
     */
    public static int countSetBits(byte[] bytes, int fromBit, int toBit)
    {
        if (bytes == null)
        {
            return 0;
        }
        // toBit is exclusive and may equal the bitmap length in bits.
        if (fromBit < 0 || toBit < fromBit || bytes.length * 8 < toBit)
        {
            return 0;
        }
        int startByte = bytesForBits(fromBit);
        int endByte = bytesForBits(toBit - 1);
        // Bits go from the most significant bit first. For the range 10 to 13, byte 1 gets 0x3F &
        // 0xF8 = 0x38, which are bits 10, 11 and 12.
        int countLeft = 255 >>> (fromBit - startByte * 8);
        int countRight = -1 << (8 - (toBit - endByte * 8));
        if (startByte == endByte)
        {
            return countBitsSet(bytes, startByte, countLeft & countRight);
        }
        int total = countBitsSet(bytes, startByte, countLeft);
        for (startByte++; startByte < endByte; startByte++)
        {
            total += countBitsSet(bytes, startByte, -1);
        }
        total += countBitsSet(bytes, endByte, countRight);
        return total;
    }

    /**
     * ORs the mask into one byte and returns how many bits it newly set. A byte index outside the
     * array returns 0 and changes nothing.
     */
    public static int countBitsSet(byte[] bytes, int startByte, int mask)
    {
        if (bytes == null)
        {
            return 0;
        }
        if (startByte < 0 || startByte >= bytes.length)
        {
            return 0;
        }
        int before = countBits(bytes[startByte]);
        bytes[startByte] = (byte) (mask | bytes[startByte]);
        int after = countBits(bytes[startByte]);
        return after - before;
    }

    /**
     * Returns readCount, the minutes counted in this tracker.
     */
    private int getReadCount(int readType, int bookId)
    {
        return readCount;
    }

    /**
     * A zero or negative count is ignored, so a held-back repeat minute with no new minutes lowers
     * nothing.
     */
    private void addReadMinutes(int readType, int bookId, int count)
    {
        if (count > 0)
        {
            getReadCount(readType, bookId);
            readCount += count;
            logChapter(true, "本次阅读了：" + readCount);
        }
    }

    /**
     * Gives the index of the byte holding the given bit, so bit 13 is in byte 1.
     */
    public static int bytesForBits(int bits)
    {
        return bits >> 3;
    }

    /**
     * Clamps to 0 to 99, so an end index plus 1 stays within the 104-bit chapter bitmap.
     */
    private int percentToIndex(float percent)
    {
        if (percent < 0)
        {
            return 0;
        }
        if (percent >= 1)
        {
            return 99;
        }
        return (int) (percent * 100);
    }

    /**
     * Needs countInfo set by loadChapterInfo first. An idle page marks its percent range in the
     * chapter bitmap. The record is saved unless this is a change to the same chapter, and a
     * different chapter is then loaded.
     */
    private void saveChapterState(boolean isChapterChange, int chapterId, int chapterWordCount)
    {
        if (TYPE_ONE != readType)
        {
            return;
        }
        boolean isIdle = now() - lastActiveTime > getIdleThresholdMs();
        if (isIdle)
        {
            int s = percentToIndex(startPercent);
            int e = percentToIndex(endPercent);
            logChapter(false, "" + countSetBits(chapterBytes, s, e + 1) + "" + startPercent + "" + endPercent + "");
        }
        if (!isChapterChange || countInfo.mChapId != chapterId)
        {
            countInfo.mData = BASE64.encode(chapterBytes);
            boolean shouldInsert = !(countInfo.mId > -1 && ReadCountDao.getInstance().update(countInfo) > 0);
            if (shouldInsert)
            {
                countInfo.mId = ReadCountDao.getInstance().insert(countInfo);
            }
        }
        if (isChapterChange && countInfo.mChapId != chapterId)
        {
            loadChapterInfo(chapterId, chapterWordCount);
        }
    }

    /**
     * Signs after both fields are added, so the signature covers the user name and the data.
     */
    private Map<String, String> buildParams(String data)
    {
        Map<String, String> params = new HashMap<>();
        params.put("", userName);
        params.put("data", data);
        ParamSigner.sign(params);
        return params;
    }

    /**
     * elapsedRealtime is monotonic and counts deep sleep, so gaps aren't affected by changes to
     * the wall clock.
     */
    private long now()
    {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Callers always replace readRanges with a new list or null right after calling. The list
     * sorted on the background thread is therefore no longer touched by the tracker.
     */
    private void reportReadRanges(final List<int[]> ranges, final int chapterId, final int bookId)
    {
        if (bookId <= 0 || ranges == null || ranges.isEmpty() || PluginRely.isFreeAd() || !ReadStatConfig.isEnabled())
        {
            return;
        }
        TaskRunner.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Collections.sort(ranges, new Comparator<int[]>()
                {
                    @Override
                    public int compare(int[] first, int[] second)
                    {
                        return first[0] - second[0];
                    }
                });
                // total length of the merged, overlapping ranges
                int[] current = null;
                int total = 0;
                for (int i = 0; i < ranges.size(); i++)
                {
                    int start = ranges.get(i)[0];
                    int end = ranges.get(i)[1];
                    // Example: [0,30], [20,50] and [60,100] add 30, then 20, then 40, for a total
                    // of 90. That reaches 80, so the chapter is reported.
                    if (current == null || current[1] < start)
                    {
                        total += end - start;
                        current = new int[] { start, end };
                    } else if (end > current[1])
                    {
                        total += end - current[1];
                        current[1] = end;
                    }
                }
                logChapter(true, "" + total);
                if (total >= 80)
                {
                    ReadStatConfig.report(formatDate(DATE.getFixedTimeStamp()), chapterId, bookId);
                }
            }
        });
    }

    /**
     * The body is empty, so logChapter and log calls produce no output.
     */
    public static void logStateEvent(int type, boolean detail, String msg)
    {
    }

    public static void logEvent(int type, String msg)
    {
    }

    /**
     * Gives computeReadCount as a decimal string.
     */
    @VersionCode(10400)
    public String getReadCountText()
    {
        return formatCount(computeReadCount());
    }

    @VersionCode(10400)
    public String formatCount(int count)
    {
        return String.valueOf(count);
    }
} // END class
