/*
 * Extends the share request with an image given as a local path or a web address, plus an optional
 * link; hasImage(), isLocal() and isNet() classify mImageURL, and getImage() loads it as a Bitmap.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;

import util.ImageDownloader;
import util.StringUtil;

public class MessageReqImage extends MessageReq {


    public String mImageURL;// 图片地址

    public String mImageURLTmp;

    public String mLinkUrl;

    public MessageReqImage(String title, String content, String summary, String pos, String msgType, String imageURL) {
        super(title, content, summary, pos, msgType);
        mImageURL = imageURL;
        mImageURLTmp = imageURL;
    }

    public MessageReqImage(String title, String content, String summary, String pos, String msgType, String imageURL, String linkURL) {
        super(title, content, summary, pos, msgType);
        mImageURL = imageURL;
        mImageURLTmp = imageURL;
        mLinkUrl = linkURL;
    }

    public MessageReqImage() {
    }

    public boolean hasImage() {
        return isLocal() || isNet();
    }

    public boolean isLocal() {
        return !StringUtil.isEmpty(mImageURL) && FILE.isExist(mImageURL) ? true : false;
    }

    public boolean isNet() {
        return !StringUtil.isEmpty(mImageURL) && (mImageURL.startsWith("http://") || mImageURL.startsWith("https://")) ? true : false;
    }

    /**
     * Loading branches on the shorter prefix "http": such values go to ImageDownloader, anything
     * else to VolleyLoader with 0, 0 size arguments. An empty URL or any exception yields null.
     */
    public Bitmap getImage() {
        Bitmap bm = null;
        try {
            if (StringUtil.isEmpty(mImageURL)) {
                return null;
            }
            if (mImageURL.startsWith("http")) {
                bm = ImageDownloader.download(mImageURL);
            } else {
                bm = VolleyLoader.getInstance().get(mImageURL, 0, 0);
            }
        } catch (Exception e) {
        }
        return bm;
    }

}
