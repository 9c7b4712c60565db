/*
 * Keeps every download task in memory, keyed by full file path and preloaded from
 * DownloadDatabase, and is the single entry point for adding, starting, pausing, cancelling and
 * querying them. Most methods synchronize on the shared instance, so the task map is read and
 * changed under one lock. containsTask, broadcastTaskStatus, markTaskFailed, notifyTaskWaiting and
 * the persist methods read the map without that lock. Full-update tasks are limited to
 * MAX_CONCURRENT running at once: startTask parks extra ones as waiting, and startWaitingTasks
 * starts them later in insertion order. Status changes go to the listener, by default a
 * DownloadResultHandler, and are persisted through the store.
 */
package app.download2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.plugin.download.Download;
import com.torbedor.utils.FILE;
import com.torbedor.utils.STR;
import com.torbedor.utils.action.ActionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件下载管理器
 * 单例模式
 */
public class PluginDownloadManager {
    /**
     * Volatile, so a fully constructed manager published inside getInstance is seen by threads
     * that read it without taking the lock.
     */
    public static volatile PluginDownloadManager instance;
    /**
     * 同时下载的全量更新任务上限
     */
    public static final int MAX_CONCURRENT = 3;
    public static final String KEY_BOOK_ID = "bookId";
    /**
     * 回调监听
     */
    public DownloadStatusListener listener;
    /**
     * 下载列表
     */
    public LinkedHashMap<String, DownloadTask> taskMap
            = new LinkedHashMap<>();

    /**
     * 存储对象
     */
    public DownloadDatabase store;

    /**
     * Order matters here: the store must exist before loadAll fills taskMap, and the listener is
     * set last. Each instance loads its own copy of the stored tasks.
     */
    public PluginDownloadManager() {
        store = new DownloadDatabase();
        //预读本地保存的下载任务到内存
        store.loadAll(taskMap);
        //初始化任务监听事件
        initListener();
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a manager.
     */
    public static PluginDownloadManager getInstance() {
        if (null == instance) {
            synchronized (PluginDownloadManager.class) {
                if (null != instance)
                    return instance;
                instance = new PluginDownloadManager();
            }
        }
        return instance;
    }

    /**
     * @param status
     * @return
     */
    private ArrayList<DownloadTask> getTasksByStatus(int status) {
        // Returns null when there are no tasks at all, but an empty list when tasks exist and none
        // match, so callers must handle both.
        if (taskMap.isEmpty()) {
            return null;
        }

        ArrayList<DownloadTask> temp = new ArrayList<>();
        for (DownloadTask task : taskMap.values()) {
            //遍历下载任务列表
            if (task.mDownloadInfo.downloadStatus == status) {
                temp.add(task);
            }
        }
        return temp;
    }

    /**
     * 检查是否任务数达上限
     * 是则转为等待执行
     *
     * @param task
     * @return
     */
    private boolean shouldWait(DownloadTask task) {
        // Only full-update tasks are limited. The loop counts running full-update tasks, including
        // this one if it already runs, and once the count reaches MAX_CONCURRENT it marks the task
        // waiting and returns true. With two running, the count stops at 2 and the task may start;
        // with three running, the count reaches 3 and the task is parked.
        if (task.taskInfo != null && task.taskInfo.type ==
                PluginInfo.TYPE_FULL_UPDATE) {
            int activeCount = 0;
            for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
                DownloadTask t = entry.getValue();
                PluginInfo info = t.taskInfo;
                if (info.type == PluginInfo.TYPE_FULL_UPDATE) {
                    int status = info.downloadInfo.downloadStatus;
                    if (status == Download.STATUS_RUN) {
                        activeCount++;
                        if (activeCount >= MAX_CONCURRENT) {
                            task.waiting();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 暂停指定的下载任务
     *
     * @param filePathName 文件名
     */
    public synchronized void pauseTask(String filePathName) {
        if (STR.isEmpty(filePathName) || taskMap.isEmpty()) {
            return;
        }

        if (taskMap.containsKey(filePathName)) {
            final DownloadTask task = taskMap.get(filePathName);
            final int status = task.taskInfo.downloadInfo.downloadStatus;
            // Only a running task is paused; tasks in any other state and unknown paths are left
            // alone.
            if (status != Download.STATUS_RUN) {
                //忽略状态不是「下载中」的任务
                return;
            }
            task.pause();
        }
    }

    /**
     * 删除下载文件句柄
     *
     * @param filePathName 文件路径
     */
    public synchronized void deleteTask(String filePathName) {
        // Drops the task from memory and from the store without cancelling it or deleting any
        // file.
        removeTask(filePathName);
    }

    private boolean removeTask(String pathName) {
        // The store record is removed only when the path was actually in the map, which the return
        // value reports.
        if (taskMap.remove(pathName) != null) {
            store.removeByPath(pathName);
            return true;
        }
        return false;
    }

    /**
     * 手动保存任务
     *
     * @param pathName 任务的全路径
     */
    public void persistTask(String pathName) {
        DownloadTask task = taskMap.get(pathName);
        if (null == task) {
            return;
        }

        if (null != store) {
            store.save(task);
        }
    }

    /**
     * 初始化监听事件
     */
    public synchronized void initListener() {
        // Called from the constructor, so every manager starts with a DownloadResultHandler until
        // setListener replaces it.
        listener = new DownloadResultHandler();
    }

    /**
     * 设置监听对象
     *
     * @param handler
     */
    public synchronized void setListener(DownloadStatusListener handler) {
        listener = handler;
    }

    /**
     * 启动已存在的下载任务
     *
     * @param filePathName 下载文件的全名
     */
    public synchronized DownloadTask startTask(String filePathName) {
        if (STR.isEmptyNull(filePathName)) {
            return null;
        }

        if (taskMap.isEmpty() || false ==
                taskMap.containsKey(filePathName)) {
            return null;
        }

        DownloadTask task = taskMap.get(filePathName);
        // A full-update task over the limit is left waiting and null is returned, the same value
        // as for an unknown path, so null does not tell the caller which case occurred.
        if (shouldWait(task)) {
            return null;
        }

        // 未在下载中则启动
        if (task.mDownloadInfo.downloadStatus != Download.STATUS_RUN) {
            // A task that is already running is returned without being restarted.
            task.start();
        }

        return task;
    }

    /**
     * 启动等待中的任务
     */
    public synchronized void startWaitingTasks() {
        // Running full-update tasks are counted first, and the method returns early when the limit
        // is met. Waiting full-update tasks are then started in insertion order until the limit is
        // reached. For example, one running and three waiting starts the first two waiting tasks
        // and leaves the third.
        int taskCount = countActiveTasks();
        if (taskCount >= MAX_CONCURRENT) {
            return;
        }

        if (null == taskMap) {
            return;
        }

        for (String pathName : taskMap.keySet()) {
            // getTask takes the same lock, which this thread already holds, so the nested call
            // does not block.
            DownloadTask task = getTask(pathName);
            if (task == null || task.mDownloadInfo == null || task
                    .taskInfo == null) {
                continue;
            }
            if (task.taskInfo.type != PluginInfo.TYPE_FULL_UPDATE) {
                continue;
            }

            if (task.mDownloadInfo.downloadStatus == Download.STATUS_WAIT) {
                task.start();
                taskCount++;
                if (taskCount >= MAX_CONCURRENT) {
                    break;
                }
            }
        }
    }

    /**
     * 恢复已存在的任务
     * 重新下载文件已被删除的静默任务
     */
    public synchronized void resumeMissingTasks() {
        if (taskMap.isEmpty()) {
            return;
        }

        for (Map.Entry<String, DownloadTask> entry : taskMap.entrySet()) {
            DownloadTask task = entry.getValue();
            //丢失的安静任务
            if (task.taskInfo.type == PluginInfo.TYPE_FULL_UPDATE &&
                    !FILE.isExist(task.taskInfo.getFilePath()) && task
                    .taskInfo.silent) {
                // Only silent full-update tasks whose file is gone are started again. startTask
                // still applies the concurrency limit, so some of them may end up waiting instead.
                startTask(task.taskInfo.downloadInfo.filePathName);
            }
        }
    }

    /**
     * 添加一个下载任务
     *
     * @param info 任务参数
     * @return 下载任务
     */
    public synchronized DownloadTask addTask(PluginInfo info) {
        if (null == info) {
            return null;
        }
        DownloadTask task;
        // When a task for this path exists, copyFrom gives its info the new descriptive fields
        // while it keeps its own download info, type and creation time, so existing progress is
        // kept. Otherwise a fresh task is built. Either way the task is put back under its path
        // and saved.
        if (taskMap.containsKey(info.getFilePath())) {
            task = taskMap.get(info.getFilePath());
            task.taskInfo.copyFrom(info);
        } else {
            task = new DownloadTask(info);
        }

        if (null == task) {
            return null;
        }

        taskMap.put(info.downloadInfo.filePathName, task);
        store.save(task);
        return task;
    }

    public synchronized DownloadTask addTaskWithStatus(PluginInfo info, int status) {
        if (null == info) {
            return null;
        }

        DownloadTask task;
        if (taskMap.containsKey(info.getFilePath())) {
            task = taskMap.get(info.getFilePath());
            task.taskInfo.copyFrom(info);
        } else {
            task = new DownloadTask(info);
        }

        if (null == task) {
            return null;
        }

        // Same as addTask, except the given download status is forced before the task is stored
        // and saved.
        task.setDownloadStatus(status);
        taskMap.put(info.downloadInfo.filePathName, task);
        store.save(task);
        return task;
    }

    public synchronized DownloadTask cancelTask(String filePathName) {
        // Cancels and notifies the listener, but keeps the task in the map and the store.
        return cancelTaskOnly(true, filePathName);
    }

    /**
     * 删除指定下载任务
     *
     * @param filePathName 下载文件路径
     * @param removeRecord 是否移除任务记录
     * @return 停止的任务
     */
    public synchronized DownloadTask removeTaskById(String filePathName,
                                                    boolean removeRecord) {
        return cancelAndRemove(filePathName, removeRecord, true);
    }

    /**
     * 删除指定下载任务
     *
     * @param filePathName 下载文件路径
     * @param removeRecord 是否移除任务记录
     * @param isNotify     是否通知状态
     * @return 所停止的任务
     */
    public synchronized DownloadTask cancelAndRemove(String filePathName,
                                                     boolean removeRecord,
                                                     boolean isNotify) {
        if (STR.isEmptyNull(filePathName)) {
            return null;
        }

        DownloadTask task = null;
        try {
            task = cancelTaskOnly(isNotify, filePathName);
            // The store record is removed before the map entry. Any NullPointerException raised
            // while cancelling or removing makes the method return null.
            if (removeRecord) {
                store.removeByPath(filePathName);
                taskMap.remove(filePathName);
            }
        } catch (NullPointerException ignored) {
            return null;
        }
        return task;
    }

    public synchronized DownloadTask cancelTaskOnly(boolean notify, String filePathName) {
        if (STR.isEmptyNull(filePathName)) {
            return null;
        }

        if (taskMap.isEmpty() || taskMap.containsKey(filePathName) == false) {
            return null;
        }

        DownloadTask task = taskMap.get(filePathName);
        // Cancels the task and deletes its temporary file; the task itself stays in the map.
        task.cancel();
        FILE.delete(task.taskInfo.downloadInfo.mTmpFilePath);
        if (notify) {
            notifyListeners(task.taskInfo);
        }
        return task;
    }

    /**
     * 通知监听者任务已取消
     *
     * @param info 任务信息
     */
    private void notifyListeners(PluginInfo info) {
        if (this.listener == null || info == null) {
            return;
        }
        // The listener gets two callbacks in a fixed order, status 5 then 4.
        // DownloadResultHandler's switch has no case for 5 and acts on 4 for some task types.
        this.listener.onDownloadStatus(info, 5);
        this.listener.onDownloadStatus(info, 4);
    }

    /**
     * @param filePathName
     */
    public synchronized void toggleTask(String filePathName) {
        if (STR.isEmptyNull(filePathName)) {
            return;
        }

        if (taskMap.isEmpty() || taskMap.containsKey(filePathName) == false) {
            return;
        }

        DownloadTask task = taskMap.get(filePathName);
        task.toggle();
    }

    /**
     * 获取指定类型的静默任务
     *
     * @param type 指定的任务类型
     * @return 任务列表
     */
    public synchronized ArrayList<PluginInfo> getSilentInfosByType(int type) {
        // Like the other queries, this returns null when there are no tasks at all and an empty
        // list when nothing matches. The list holds the live PluginInfo objects, so changing them
        // changes the stored tasks.
        if (taskMap.isEmpty()) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadTask>> it = taskMap.entrySet()
                .iterator();
        ArrayList<PluginInfo> result = new ArrayList<PluginInfo>();
        while (it.hasNext()) {
            DownloadTask iTask = it.next().getValue();
            if (iTask.taskInfo.type == type) {
                if (iTask.taskInfo.silent) {
                    result.add(iTask.taskInfo);
                }
            }
        }

        return result;
    }

    /**
     * Counterpart of getSilentInfosByType that keeps only non-silent tasks of the given type.
     */
    public synchronized ArrayList<PluginInfo> getShownInfosByType(int
                                                                               type) {
        if (taskMap.isEmpty()) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadTask>> it = taskMap.entrySet().iterator();
        ArrayList<PluginInfo> result = new ArrayList<PluginInfo>();
        while (it.hasNext()) {
            DownloadTask iTask = it.next().getValue();
            if (iTask.taskInfo.type == type) {
                if (!iTask.taskInfo.silent) {
                    result.add(iTask.taskInfo);
                }
            }
        }

        return result;
    }

    /**
     * 根据类型获取任务列表
     *
     * @param type
     * @return
     */
    public synchronized ArrayList<PluginInfo> getInfosByType(int type) {
        if (taskMap.isEmpty()) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadTask>> it = taskMap.entrySet().iterator();
        ArrayList<PluginInfo> result = new ArrayList<PluginInfo>();
        while (it.hasNext()) {
            DownloadTask iTask = it.next().getValue();
            if (iTask.taskInfo.type == type) {
                result.add(iTask.taskInfo);
            }
        }

        return result;
    }

    public synchronized PluginInfo getInfo(String filePathName) {
        if (STR.isEmptyNull(filePathName)) {
            return null;
        }

        if (taskMap.isEmpty() || taskMap.containsKey(filePathName) == false) {
            return null;
        }

        if (null == taskMap.get(filePathName)) {
            return null;
        }

        return taskMap.get(filePathName).taskInfo;
    }

    /**
     * 统计正在下载的全量更新任务数
     */
    public synchronized int countActiveTasks() {
        // Only running full-update tasks are counted, which matches the limit shouldWait enforces.
        int count = 0;
        if (null == taskMap) {
            return 0;
        }

        for (String pathName : taskMap.keySet()) {
            DownloadTask task = getTask(pathName);
            if (task == null || task.mDownloadInfo == null || task
                    .taskInfo == null) {
                continue;
            }
            if (task.taskInfo.type != PluginInfo.TYPE_FULL_UPDATE) {
                continue;
            }
            if (task.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
                count++;
            }
        }
        return count;
    }

    public synchronized DownloadTask getTask(String filePathName) {
        if (STR.isEmptyNull(filePathName)) {
            return null;
        }

        if (taskMap.isEmpty() || taskMap.containsKey(filePathName) == false) {
            return null;
        }

        return taskMap.get(filePathName);
    }

    /**
     * Returns a new list of the same task objects, so callers can iterate it while the map
     * changes. Returns null when there are no tasks.
     */
    public synchronized ArrayList<DownloadTask> getAllTasks() {
        if (taskMap.isEmpty()) {
            return null;
        }

        ArrayList<DownloadTask> temp = new ArrayList<>();
        for (Iterator<DownloadTask> iterator = taskMap.values().iterator();
             iterator.hasNext(); ) {
            DownloadTask task = iterator.next();
            temp.add(task);
        }
        return temp;
    }

    /**
     * 根据状态获取任务列表
     *
     * @param status
     * @return
     */
    public synchronized ArrayList<DownloadTask> listTasksByStatus(int status) {
        return getTasksByStatus(status);
    }

    /**
     * Parameter order is status first, then type.
     */
    public synchronized ArrayList<PluginInfo> getInfosByTypeAndStatus(int
                                                                              status, int type) {
        if (taskMap.isEmpty()) {
            return null;
        }

        Iterator<Map.Entry<String, DownloadTask>> it = taskMap.entrySet().iterator();
        ArrayList<PluginInfo> result = new ArrayList<PluginInfo>();
        while (it.hasNext()) {
            DownloadTask iTask = it.next().getValue();
            if (iTask.taskInfo.type == type && iTask.taskInfo.downloadInfo
                    .downloadStatus == status) {
                result.add(iTask.taskInfo);
            }
        }

        return result;
    }

    /**
     * 有正在下载的任务
     */
    public synchronized boolean hasActiveTasks() {
        // Unlike countActiveTasks, this counts running tasks of every type.
        ArrayList<DownloadTask> downlodingTasks = this.listTasksByStatus(Download.STATUS_RUN);
        return null != downlodingTasks && !downlodingTasks.isEmpty();
    }

    public boolean containsTask(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            // Reads the map without the manager's lock and reports false if the lookup throws.
            return taskMap.containsKey(path);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 广播通告外界任务状态
     *
     * @param path
     */
    public void broadcastTaskStatus(String path) {
        // Broadcasts current progress, sizes and status. The status is saved and status 4 is sent
        // to the listener only when a listener is set, so with no listener the broadcast still
        // goes out but nothing is persisted.
        DownloadTask task = taskMap.get(path);
        if (null == task) {
            return;
        }

        //广播发布下载状态
        if (task.mDownloadInfo != null && task.taskInfo != null) {
            Intent intent = new Intent("action_plugin_download");
            intent.putExtra("pluginId", task.taskInfo.pluginId);
            if (null != task.mDownloadInfo) {
                intent.putExtra("downloadProgress", task.mDownloadInfo
                        .mPercentage);
                intent.putExtra("downloadSize", task.mDownloadInfo
                        .downloadSize);
                intent.putExtra("totalSize", task.mDownloadInfo.fileTotalSize);
                intent.putExtra("status", task.mDownloadInfo.downloadStatus);
            }
            ActionManager.sendBroadcast(intent);
        }

        if (null == listener) {
            return;
        }

        store.saveStatus(task);
        listener.onDownloadStatus(task.taskInfo, 4);
    }

    public void markTaskFailed(String path) {
        DownloadTask task = taskMap.get(path);
        if (null == task) {
            return;
        }

        // Saves before checking the listener, so the state is persisted even with no listener. It
        // then passes status 1, which DownloadResultHandler turns into a toast for non-silent
        // tasks.
        store.saveStatus(task);
        if (null == listener) {
            return;
        }

        listener.onDownloadStatus(task.taskInfo, 1);
    }

    public synchronized void closeStore(Context context) {
        try {
            // Any exception from closing the store is swallowed.
            store.close();
        } catch (Exception ignored) {
        }
    }

    public void notifyTaskWaiting(String path) {
        if (null == listener) {
            return;
        }

        final DownloadTask task = taskMap.get(path);
        if (null == task) {
            return;
        }

        // Passes status 3, for which the switch in DownloadResultHandler has no case.
        listener.onDownloadStatus(task.taskInfo, 3);
    }

    public void persistTaskState(String path) {
        DownloadTask task = taskMap.get(path);
        if (null == task) {
            return;
        }
        if (null != store) {
            store.save(task);
        }
    }
}
