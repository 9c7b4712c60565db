/*
 * A book share request that adds a local file path, book id, name and author to the link-based
 * request.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.FILE;

import util.StringUtil;

/**
 * 书籍分享信息
 *
 */
public class MessageReqBook extends MessageReqLink {
    public String mFilePath;
    public int mBookId;
    public String mBookName;
    public String mAuthor;

    public MessageReqBook(String title, String content, String summary, String pos, String msgType, String url, String imageURL, String filePath) {
        super(title, content, summary, pos, msgType, url, imageURL);
        mFilePath = filePath;
    }

    @Override
    public Bitmap getImage() {
        return super.getImage();
    }

    /**
     * True only when mFilePath is non-empty and FILE.isExist reports it present; an empty path
     * skips the existence check.
     */
    public boolean hasFile() {
        return !StringUtil.isEmpty(mFilePath) && FILE.isExist(mFilePath) ? true : false;
    }
}
