/*
 * Drives PluginDownloadManager end to end against the HTTP server at BASE. Each check looks at
 * three things: the task's in-memory status, its row in the TBFileDownload table, and the last
 * action_plugin_download broadcast for its plugin id. Every download is built through apk(), which
 * parses the same JSON the app receives and deletes leftover final and temporary files, so each
 * run starts from zero bytes. The statuses asserted here are 0 not started, 1 running, 2 paused, 3
 * waiting and 4 finished. The last two tests drive the lower-level Download class directly, with a
 * CDN-switching listener that records its finish, error and cancel calls.
 */
package app.download2;

import static app.download2.DownloadTestSupport.BASE;
import static app.download2.DownloadTestSupport.await;
import static app.download2.DownloadTestSupport.bytes;
import static app.download2.DownloadTestSupport.rangesServed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.plugin.R;
import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download4.DownloadUtil;
import stubserver.StubServerHelper;

/**
 * PluginDownloadManager and DownloadResultHandler on APK downloads (type 6) from the stand-in server:
 * start / pause / resume with Range, the SQLite table across a restart, three at once, cancel and
 * remove, the broadcasts, and what happens when a download finishes or fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadManagerTest {

    /**
     * One served file shared by every download here, so each test compares against the same bytes.
     */
    static final String APK = "pluginwebdiff_business.apk";

    Application app;
    /**
     * Receives action_plugin_download broadcasts for the whole test and is closed in tearDown
     * after each one.
     */
    DownloadTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
        broadcasts = new DownloadTestSupport.Broadcasts("action_plugin_download");
    }

    @After
    public void tearDown() {
        broadcasts.close();
    }

    /** An APK download as the app's download JSON describes it; rate = bytes a second the server sends. */
    static PluginInfo apk(String fileName, String file, int rate, boolean silent) throws Exception {
        // The rate goes into the query only when it is positive, so 0 means full speed. The
        // package name comes from the file name, e.g. "resume.apk" gives com.example.resume.
        PluginInfo info = DownloadUtil.parseDownloadTask(new JSONObject()
                .put("downloadurl", BASE + "/download/file/" + file + (rate > 0 ? "?rate=" + rate : ""))
                .put("filename_apk", fileName).put("softname", fileName).put("packagename", "com.example." + fileName.replace(".apk", ""))
                .put("versioncode", 3).put("size", "1K"));
        // silent decides whether the finished APK is handed to the installer, as the installer
        // test shows with false.
        info.silent = silent;
        new File(info.getFilePath()).delete(); // left by an earlier run
        // The temporary file is deleted too, because a later start resumes from whatever bytes are
        // already in it.
        new File(info.downloadInfo.mTmpFilePath).delete();
        return info;
    }

    static int status(String path) {
        // Dereferences getTask's result, so this throws once the task is removed; it is only
        // called while the path is registered.
        return PluginDownloadManager.getInstance().getTask(path).mDownloadInfo.downloadStatus;
    }

    /** The row of the download table for path: DownloadStatus, or null when there is none. */
    Integer row(String path) {
        // Opens the database file read-only on its own connection, so the result shows what
        // reached disk, not the manager's memory.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DownloadDatabase.TABLE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select DownloadStatus from TBFileDownload where FilePath=?", new String[]{path})) {
            // null when no row matches, which lets assertNull prove that removal dropped the row.
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    int lastBroadcastStatus(String pluginId) {
        Intent i = broadcasts.last("action_plugin_download", pluginId);
        // -1 when no broadcast has arrived for that plugin id, a value no asserted status uses.
        return i == null ? -1 : i.getIntExtra("status", -1);
    }

    @Test
    public void pausedDownloadResumesWithRangeAfterARestart() throws Exception {
        PluginInfo info = apk("resume.apk", APK, 200, true);
        String path = info.getFilePath();
        File tmp = new File(info.downloadInfo.mTmpFilePath);
        PluginDownloadManager.getInstance().addTask(info);
        // addTask alone already writes a row with status 0, before any start.
        assertEquals(Integer.valueOf(0), row(path));
        PluginDownloadManager.getInstance().startTask(path);
        // The plugin id in the broadcast is the filename_apk value.
        assertEquals(1, lastBroadcastStatus("resume.apk"));

        // At 200 bytes a second this waits about 0.3 s, so the pause lands mid-transfer and leaves
        // a partial temporary file.
        await("some bytes", () -> tmp.length() >= 60);
        PluginDownloadManager.getInstance().pauseTask(path);
        assertEquals(2, status(path));
        assertEquals(2, lastBroadcastStatus("resume.apk"));
        // The pause reaches the table, and the restart below rebuilds the manager from that table.
        assertEquals(Integer.valueOf(2), row(path));

        // a new process: the registry is read back from its table (a download whose file is not
        // there yet comes back as not started)
        PluginDownloadManager.instance = null;
        DownloadTask task = PluginDownloadManager.getInstance().getTask(path);
        assertEquals(0, task.mDownloadInfo.downloadStatus);
        // silent and url survive the restart, so the row keeps the task description, not just its
        // status.
        assertTrue(task.taskInfo.silent);
        assertEquals(info.url, task.taskInfo.url);
        // Taken before restarting, so it must equal the start of the Range the server sees next.
        long kept = tmp.length();
        PluginDownloadManager.getInstance().toggleTask(path); // -> start, from what is on disk
        await("finished", () -> status(path) == 4);

        // Fetched after the download so the comparison covers the whole file; this adds one more
        // entry to the served log.
        byte[] file = bytes(StubServerHelper.baseUrl() + "/download/file/" + APK);
        assertArrayEquals(file, Files.readAllBytes(new File(path).toPath()));
        assertFalse(tmp.exists());
        // Range headers are listed in request order, so the second-to-last entry is the resumed
        // download's request.
        List<String> ranges = rangesServed("/download/file/" + APK);
        assertEquals("bytes=" + kept + "-", ranges.get(ranges.size() - 2)); // the last is the test's own fetch
        assertEquals(Integer.valueOf(4), row(path));
        Intent done = broadcasts.last("action_plugin_download", "resume.apk");
        assertEquals(file.length, done.getIntExtra("totalSize", 0));
        // The final broadcast reports the full size and progress of exactly 1.0.
        assertEquals(1.0, done.getDoubleExtra("downloadProgress", 0), 0);
        assertEquals(file.length, done.getIntExtra("downloadSize", 0));
        // Every broadcast must report no more than the file length. This holds only if the resumed
        // count starts at kept and adds just the new bytes.
        for (Intent i : broadcasts.of("action_plugin_download", "resume.apk")) {
            assertTrue(i.getIntExtra("downloadSize", 0) + " of " + file.length, i.getIntExtra("downloadSize", 0) <= file.length);
        }
    }

    @Test
    public void atMostThreeRunThenCancelLetsTheWaitingOneStartAndRemoveDropsTheRow() throws Exception {
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            paths[i] = PluginDownloadManager.getInstance().addTask(apk("many" + i + ".apk", APK, 100, true)).taskInfo.getFilePath();
            PluginDownloadManager.getInstance().startTask(paths[i]);
        }
        // Three downloads run at once, so the fourth start leaves that task waiting (3) and
        // broadcasts that state.
        assertEquals(1, status(paths[0]));
        assertEquals(1, status(paths[2]));
        assertEquals(3, status(paths[3]));
        assertEquals(3, lastBroadcastStatus("many3.apk"));
        assertEquals(3, PluginDownloadManager.getInstance().countActiveTasks());

        // Waits until the first task has a temporary file, so the cancel below has bytes to
        // delete.
        await("bytes", () -> new File(PluginDownloadManager.getInstance().getInfo(paths[0]).downloadInfo.mTmpFilePath).exists());
        PluginDownloadManager.getInstance().cancelTask(paths[0]);
        // Cancel returns the task to 0, deletes its temporary file and hands the freed slot to the
        // waiting fourth task, so three stay active.
        assertEquals(0, status(paths[0]));
        assertFalse(new File(PluginDownloadManager.getInstance().getInfo(paths[0]).downloadInfo.mTmpFilePath).exists());
        assertEquals(1, status(paths[3]));
        assertEquals(3, PluginDownloadManager.getInstance().countActiveTasks());

        // With true, removal drops both the registry entry and the table row.
        PluginDownloadManager.getInstance().removeTaskById(paths[0], true);
        assertNull(PluginDownloadManager.getInstance().getTask(paths[0]));
        assertNull(row(paths[0]));
        for (int i = 1; i < 4; i++) {
            // Stops and removes the rest so no download keeps running into later tests.
            PluginDownloadManager.getInstance().cancelAndRemove(paths[i], true, false);
        }
        assertEquals(0, PluginDownloadManager.getInstance().countActiveTasks());
    }

    @Test
    public void finishedApkIsHandedToTheInstallerUnlessItsSizeIsWrong() throws Exception {
        // Full speed and not silent, so the finished file must go to the installer.
        PluginInfo info = apk("install.apk", APK, 0, false);
        PluginDownloadManager.getInstance().addTask(info);
        PluginDownloadManager.getInstance().startTask(info.getFilePath());
        await("handed over", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the list said another size than the file has
        PluginInfo wrong = apk("wrong.apk", APK, 0, false);
        // A size of 5 disagrees with the served file. The finish therefore fails the size check: a
        // toast, status back to 0, and no installer.
        wrong.downloadInfo.fileTotalSize = 5;
        PluginDownloadManager.getInstance().addTask(wrong);
        PluginDownloadManager.getInstance().startTask(wrong.getFilePath());
        await("size checked", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, status(wrong.getFilePath()));
        assertEquals(app.getString(R.string.file_download_size_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadIsLeftPausedAndReported() throws Exception {
        // The server has no such file, so the request fails.
        PluginInfo info = apk("gone.apk", "no-such-file.apk", 0, false);
        PluginDownloadManager.getInstance().addTask(info);
        PluginDownloadManager.getInstance().startTask(info.getFilePath());
        await("failed", () -> ShadowToast.getTextOfLatestToast() != null);
        // The fixed error toast text for a failed download.
        assertEquals("网络繁忙，下载出错", ShadowToast.getTextOfLatestToast());
        // A failed download is left paused (2) in memory and in the table, unlike a size mismatch,
        // which resets it to 0.
        assertEquals(2, status(info.getFilePath()));
        assertEquals(Integer.valueOf(2), row(info.getFilePath()));
        assertFalse(new File(info.getFilePath()).exists());
        // The final path comes from the filename_apk value through FileDownloadConfig.
        assertEquals(FileDownloadConfig.getDownloadFullPath("gone.apk"), info.getFilePath());
    }

    @Test
    public void tasksOfEqualPriorityLeaveAQueueInTheOrderTheyCame() throws Exception {
        // PriorityQueue by itself does not keep insertion order among equal elements. This passes
        // only if DownloadTask's ordering breaks ties by creation order.
        PriorityQueue<DownloadTask> queue = new PriorityQueue<>();
        DownloadTask[] tasks = new DownloadTask[3];
        for (int i = 0; i < 3; i++) {
            queue.add(tasks[i] = new DownloadTask(apk("queued" + i + ".apk", APK, 0, true)));
        }
        for (DownloadTask task : tasks) {
            assertSame(task, queue.poll());
        }
    }

    /** A download with CDN switching on, its listener's calls in events. */
    static Download cdnDownload(String name, String file, boolean fileGood, List<String> events) {
        // checkFile is overridden to return fileGood, so the test decides whether the downloaded
        // file passes verification.
        Download download = new Download() {
            @Override
            public boolean checkFile(String tmpFilePath) {
                return fileGood;
            }
        };
        String path = FileDownloadConfig.getDownloadFullPath(name);
        // Deleted so the final-path checks reflect this run only.
        new File(path).delete();
        download.init(BASE + "/download/file/" + file, path, 0, false, true);
        // With CDN switching on, a failure may retry on another host before the listener hears of
        // an error.
        download.enableSwitchCdn(true);
        download.addDownloadListener(new Download.DownloadListener() {
            // Events go into the list the test passes in, which await reads while the download
            // adds to it.
            public void onDownloadFinish() { events.add("finish"); }
            public void onDownloadProgress(DOWNLOAD_INFO info) { }
            public void onDownloadError(String error) { events.add("error"); }
            public void onDownloadPause() { }
            public void onCancel() { events.add("cancel"); }
        });
        return download;
    }

    @Test
    public void fileFailingItsCheckWithNoOtherCdnIsAnError() {
        List<String> events = new CopyOnWriteArrayList<>();
        Download download = cdnDownload("checked.apk", APK, false, events);
        download.start();
        await("an end", () -> !events.isEmpty());
        // A file that fails its check, with no other CDN to try, ends in exactly one error and no
        // finish.
        assertEquals(List.of("error"), events);
        // The rejected file is not left at the final path.
        assertFalse(new File(download.mDownloadInfo.filePathName).exists());
    }

    @Test
    public void reStartAfterCancelSwitchesCdnAndReportsItsError() {
        List<String> events = new CopyOnWriteArrayList<>();
        Download download = cdnDownload("restarted.apk", "no-such-file.apk", true, events);
        // Cancelled before it ever started, then restarted; the missing file makes the restart
        // fail.
        download.cancel();
        download.reStart();
        await("the error", () -> events.contains("error"));
        // A non-zero request count shows the restart actually issued requests.
        assertNotEquals(0, download.mRequestCount);
    }
}
