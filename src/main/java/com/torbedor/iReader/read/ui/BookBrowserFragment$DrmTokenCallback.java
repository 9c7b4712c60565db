/*
 * Handles the result of a DRM token request for one chapter and book, and turns it into fragment
 * state changes and handler messages. It first hides the progress dialog. On success it branches
 * on whether the book is a serialized EPUB and whether it is still being opened. On a failure that
 * carries a DrmResultInfo, code 20708 is stored on the fragment and handed to a posted task, while
 * other codes report the error, message the handler and may send an analytics report. A failure
 * without a DrmResultInfo only sends message 920035 with the chapter id.
 */
package com.torbedor.iReader.read.ui;

import android.os.Message;
import android.support.v4.util.ArrayMap;

import drm.DrmTask;
import drm.DrmCallback;

import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.report.ReportField;

import report.ReportHelper;

import serializedepub.ReportManager;
import serializedepub.SerializedEpubUtil;

/**
 * One instance is created per request, so the chapter and book ids captured here identify which
 * request this result belongs to.
 */
public class BookBrowserFragment$DrmTokenCallback implements DrmCallback {
    public final BookBrowserFragment fragment;
    public final int chapterId;
    public final int bookId;

    public BookBrowserFragment$DrmTokenCallback(BookBrowserFragment fragment, int chapterId, int bookId) {
        this.chapterId = chapterId;
        this.bookId = bookId;
        this.fragment = fragment;
    }

    @Override
    public void onResult(DrmTask drmTask, boolean success, Object obj) {
        //请求结果回调
        fragment.hideProgressDialog();
        if (success) {
            try {
                // Serialized EPUBs track tokens per chapter; other books only record that a token
                // arrived and send message 410.
                if (BookBrowserFragment.isSerializedEpub(fragment)) {
                    BookBrowserFragment.onTokenReceived(fragment, chapterId);
                    // While the book is still opening, the token completes the open: the
                    // book-level callback runs first, then message 920037 carries the chapter id
                    // to the handler.
                    if (BookBrowserFragment.isOpeningBook(fragment)) {
                        BookBrowserFragment.log(fragment, "onJNIEventDRMTokenInner,chapterId=" + chapterId);
                        BookBrowserFragment.onBookTokenReceived(fragment, bookId, chapterId, true);

                        Message message = new Message();
                        message.what = 920037;
                        message.arg1 = chapterId;
                        fragment.getHandler().sendMessage(message);
                    } else {
                        //章节Token获取成功
                        BookBrowserFragment.onChapterTokenReceived(fragment, chapterId);
                    }
                } else {
                    BookBrowserFragment.setTokenReceived(fragment, true);
                    fragment.getHandler().sendEmptyMessage(410);
                }

            } catch (Exception e) {
                LOG.e(e);
                Message message = new Message();
                message.what = 405;
                message.arg1 = chapterId;
                fragment.getHandler().sendMessage(message);
            }
        } else if (obj instanceof DrmResultInfo) {
            //调用接口失败
            DrmResultInfo drmResultInfo = (DrmResultInfo) obj;

            // Code 20708 takes its own path: the result is kept on the fragment and a
            // DrmResultTask is posted, but only when both the AI TTS manager and the handler
            // exist; no 405 message or report follows.
            if (20708 == drmResultInfo.code) {
                BookBrowserFragment.setDrmResult(fragment, drmResultInfo);

                if (fragment.mAiTtsManager != null && fragment.getHandler() != null) {
                    fragment.getHandler().post(new BookBrowserFragment$DrmTokenCallback$DrmResultTask(this));
                }

                //其他
            } else {
                // Every other code notifies the fragment and sends 405 before any reporting is
                // considered, so the early return below never suppresses the error message.
                BookBrowserFragment.onDrmError(fragment, drmResultInfo.code, drmResultInfo.msg);

                Message message = new Message();
                message.what = 405;
                message.arg1 = chapterId;
                fragment.getHandler().sendMessage(message);

                // Reporting happens only when it is not disabled and the book path is recognised
                // as a serialized EPUB path.
                if (!BookBrowserFragment.isReportDisabled(fragment) && SerializedEpubUtil.isSerializedEpubPath(fragment.mBookPath)) {

                    // These four codes still produce the error message and 405 above, but they are
                    // never reported.
                    if (drmResultInfo.code == -9527 || drmResultInfo.code == 20706 || drmResultInfo.code == 20707 || drmResultInfo.code == 20704) {
                        return;
                    }

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("book_id", fragment.getBookId());
                    // The serialized EPUB marker and the chapter id are added only for serialized
                    // books; the other fields are always sent.
                    if (BookBrowserFragment.isSerializedEpub(fragment)) {
                        params.put("serialized_epub_mark", String.valueOf(1));
                        params.put("chapter_id", String.valueOf(chapterId));
                    }
                    params.put("bookPath", fragment.mBookPath);
                    params.put("scene_reason_code", String.valueOf(drmResultInfo.code));
                    params.put("error_msg", drmResultInfo.msg);
                    params.put("scene_reason", String.valueOf(2));
                    params.put("isOpenBook",BookBrowserFragment.isOpeningBook(fragment) ? "0":"1");
                    // While opening, the report goes to ReportManager with isOpenBook set to "0";
                    // otherwise it goes to ReportHelper under ReportField.OPEN_BOOK with
                    // isOpenBook set to "1".
                    if (BookBrowserFragment.isOpeningBook(fragment)) {
                        ReportManager.getInstance().report(params);
                    } else {
                        ReportHelper.report(ReportField.OPEN_BOOK, params);
                    }

                }
            }

        } else {
            Message message = new Message();
            message.what = 920035;
            message.arg1 = chapterId;
            fragment.getHandler().sendMessage(message);
        }
    }

}
