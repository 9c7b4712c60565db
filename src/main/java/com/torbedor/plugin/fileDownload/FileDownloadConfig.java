/*
 * Central place for the download and skin paths, which it delegates to PATH, plus a shared atomic
 * counter that orders the download queue.
 */
package com.torbedor.plugin.fileDownload;

import com.torbedor.utils.PATH;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载文件的存放位置与下载队列的序号。
 */
public class FileDownloadConfig {

    /** 下载任务入队的序号，越小越先下载 */
    public static final AtomicInteger SequenceGenerator = new AtomicInteger();

    /**
     * 下载文件的完整路径：<sdcard>/iReader/iDown/<fileName>
     */
    public static String getDownloadFullPath(String fileName) {
        return PATH.getMarketFilePathName(fileName);
    }

    /**
     * 皮肤解压目录：<sdcard>/iReader/skins/<skinName>
     */
    public static String getSkinUnzipDstPath(String skinName) {
        // This is plain concatenation: the result is a subdirectory only when getSkinDir's value
        // ends with a separator.
        return PATH.getSkinDir() + skinName;
    }
}
