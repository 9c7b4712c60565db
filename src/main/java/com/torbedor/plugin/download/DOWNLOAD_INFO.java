/*
 * Serializable record of one download: where the file ends up, where bytes are written meanwhile,
 * and how far the download has got. The constructor fixes the write path once from
 * isFileNameRange. createProgress turns byte counts into the value kept in mPercentage. reset
 * clears the counters but keeps the paths, url and flags.
 */
package com.torbedor.plugin.download;

import com.torbedor.utils.PATH;

import java.io.Serializable;

/**
 * 下载信息: 目标文件、临时文件、下载地址、状态与进度
 */
public class DOWNLOAD_INFO implements Serializable {

    /**
     * Kept fixed so that instances serialized earlier still deserialize while the class stays
     * compatible.
     */
    public static final long serialVersionUID = 1L;

    /**
     * 下载完成后的文件全路径
     */
    public String filePathName;
    /**
     * 下载中写入的文件: isFileNameRange 时为 filePathName + ".tmp", 否则即 filePathName
     */
    public String mTmpFilePath;
    public String mDownloadURL;
    /**
     * 见 Download.STATUS_*
     */
    public int downloadStatus;
    /**
     * 已下载字节数 (含断点前已有部分)
     */
    public int downloadSize;
    public int fileTotalSize;
    /**
     * 本次请求开始时临时文件已有的字节数 (Range 起点)
     */
    public int fileCurrSize;
    /**
     * 下载百分比, 如 12.5
     */
    public double mPercentage;
    /**
     * 是否断点续传
     */
    public boolean isRange;
    /**
     * 是否先写入临时文件名, 完成后再改名
     */
    public boolean isFileNameRange;

    public DOWNLOAD_INFO(String filePathName, String downloadURL, int fileTotalSize, boolean isRange,
                         boolean isFileNameRange) {
        this.filePathName = filePathName;
        this.mDownloadURL = downloadURL;
        this.fileTotalSize = fileTotalSize;
        this.isRange = isRange;
        this.isFileNameRange = isFileNameRange;
        // The path is computed only here, so changing isFileNameRange later does not move the
        // temporary path.
        this.mTmpFilePath = isFileNameRange ? PATH.createTmpPathName(filePathName) : filePathName;
    }

    /**
     * 百分比, 保留一位小数; 总大小未知时为 0
     */
    public static double createProgress(int fileTotalSize, int currSize) {
        if (fileTotalSize <= 0) {
            return 0;
        }
        // Scales by 1000, rounds, then divides by 10 to keep one decimal: 125 of 1000 bytes gives
        // round(125.0)/10 = 12.5, and 1 of 3 gives round(333.3) = 333, so 33.3. The double literal
        // keeps currSize * 1000 from overflowing int for sizes above about 2 MB.
        return Math.round(currSize * 1000.0 / fileTotalSize) / 10.0;
    }

    /**
     * 重置为未下载状态; 临时文件保留, 再次开始时从其末尾续传
     */
    public void reset() {
        // Only the counters and the status change; filePathName, mTmpFilePath, mDownloadURL and
        // the range flags survive for a restart.
        downloadStatus = Download.STATUS_STOP;
        downloadSize = 0;
        fileTotalSize = 0;
        fileCurrSize = 0;
        mPercentage = 0;
    }
}
