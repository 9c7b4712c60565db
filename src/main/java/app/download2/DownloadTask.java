/*
 * Wraps one PluginInfo as a Download and ties its lifecycle to PluginDownloadManager: status
 * changes broadcast the task's file path, a known total size triggers persisting, and an error
 * marks the task failed. For TYPE_FULL_UPDATE tasks, pausing, cancelling, failing or finishing
 * also asks the manager to start waiting tasks. compareTo orders tasks by priority and then by
 * creation sequence, and toggle switches a task between running and paused based on its current
 * status.
 */
package app.download2;

import com.torbedor.network.URL;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;

import app.download.DownloadFlagStore;

/**
 * 下载任务
 */
public class DownloadTask extends Download implements Comparable<DownloadTask> {

    public final PluginInfo taskInfo;
    /**
     * 创建时取得的队列序号, 同优先级时按此先进先出
     */
    public final int sequence = nextSequence();

    /**
     * Declaration order matters because compareTo compares ordinals, so IMMEDIATE (3) sorts ahead
     * of LOW (0).
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /**
     * Reads info.downloadInfo right away, so info must not be null.
     */
    public DownloadTask(PluginInfo info) {
        this.taskInfo = info;
        // 初始化mDownloadInfo
        init(taskInfo.downloadInfo);
    }

    @Override
    public void onFileTotalSize() {
        // Runs once the total size is known, so the manager can store it against this path.
        PluginDownloadManager.getInstance().persistTaskState(taskInfo.downloadInfo.filePathName);
    }

    @Override
    public void waiting() {
        super.waiting();
        PluginDownloadManager.getInstance().broadcastTaskStatus(taskInfo.downloadInfo.filePathName);
    }

    @Override
    public void onRecv() {
        super.onRecv();
        PluginDownloadManager.getInstance().notifyTaskWaiting(taskInfo.downloadInfo.filePathName);
    }


    @Override
    public void start() {
        // appendURLParam is applied to the URL on every start, including restarts from toggle.
        mDownloadInfo.mDownloadURL = URL.appendURLParam(mDownloadInfo.mDownloadURL);

        // For a full-update task whose URL has no flag in DownloadFlagStore, the temp file is
        // deleted before starting so no earlier partial data is kept.
        if (!DownloadFlagStore.getInstance().get(mDownloadInfo.mDownloadURL)) {
            if (taskInfo.type == PluginInfo.TYPE_FULL_UPDATE) {
                FILE.delete(mDownloadInfo.mTmpFilePath);
            }
        }
        super.start();
        PluginDownloadManager.getInstance().broadcastTaskStatus(taskInfo.downloadInfo.filePathName);
    }


    @Override
    public void pause() {
        super.pause();
        PluginDownloadManager.getInstance().broadcastTaskStatus(taskInfo.downloadInfo.filePathName);
        // Full-update tasks hand the queue on when they stop, letting waiting tasks start.
        if (taskInfo.type == PluginInfo.TYPE_FULL_UPDATE) {
            PluginDownloadManager.getInstance().startWaitingTasks();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (taskInfo.type == PluginInfo.TYPE_FULL_UPDATE) {
            PluginDownloadManager.getInstance().startWaitingTasks();
        }
    }

    @Override
    public void onError() {
        super.onError();
        // The manager records the failure for this path before any waiting tasks are started.
        PluginDownloadManager.getInstance().markTaskFailed(taskInfo.downloadInfo.filePathName);
        if (taskInfo.type == PluginInfo.TYPE_FULL_UPDATE) {
            PluginDownloadManager.getInstance().startWaitingTasks();
        }
        LOG.I("Download", mErrorMsg);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        PluginDownloadManager.getInstance().broadcastTaskStatus(taskInfo.downloadInfo.filePathName);
        if (taskInfo.type == PluginInfo.TYPE_FULL_UPDATE) {
            PluginDownloadManager.getInstance().startWaitingTasks();
        }
    }

    /**
     * 优先级
     */
    public Priority getPriority() {
        // Always NORMAL here, so two tasks of this class are ordered by sequence alone unless a
        // subclass overrides this.
        return DownloadTask.Priority.NORMAL;
    }

    /**
     * 队列中的下一个序号
     */
    public int nextSequence() {
        // Each new task takes the next value of the shared SequenceGenerator, so later tasks get
        // larger numbers.
        return FileDownloadConfig.SequenceGenerator.incrementAndGet();
    }

    @Override
    public int compareTo(DownloadTask task) {
        Priority left = this.getPriority();
        Priority right = task.getPriority();
        // A higher ordinal sorts first: HIGH against NORMAL gives 1 - 2 = -1. On equal priority
        // the task created first sorts first: sequence 11 against 12 gives -1, 12 against 11 gives 1.
        return left == right
                ? this.sequence - task.sequence
                : right.ordinal() - left.ordinal();
    }


    /**
     * 下载任务状态切换处理
     */
    public void toggle() {
		// FINISH restarts only when the file is gone, PAUSE resumes, RUN pauses, and any other
		// status starts, resetting the download info first when the file is missing.
		switch (mDownloadInfo.downloadStatus) {
            case STATUS_FINISH:
			/* 检测文件是否存在 */
                if (!FILE.isExist(mDownloadInfo.filePathName)) {
                    mDownloadInfo.reset();
                    start();
                }
                break;
            case STATUS_PAUSE:
                start();
                break;
            case STATUS_RUN:
                pause();
                break;
            default:
			/* 其它状态, 文件不存在时重置后开始下载 */
                if (!FILE.isExist(mDownloadInfo.filePathName)) {
                    mDownloadInfo.reset();
                }
                start();
                break;
        }

        // 刷新任务状态
        PluginDownloadManager.getInstance().broadcastTaskStatus(taskInfo.downloadInfo.filePathName);
    }
}
