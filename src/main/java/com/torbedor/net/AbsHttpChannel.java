/*
 * Each public request method passes the url through transformUrl and clears the cancel flag. It
 * then runs one task inside withRetry, on a shared daemon cached pool, or inline for
 * getUrlStringSync. withRetry checks the network, retries on any exception and turns the last
 * failure into onException. execute serves string, byte and HEAD requests, while downloadFile
 * streams to disk and can resume. Every callback goes through notifyEvent on the thread doing the
 * work. A channel keeps one connection field and one cancel flag, so it serves one request at a
 * time; a new request clears mCancelled and replaces mConnection.
 */
package com.torbedor.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP channel over HttpURLConnection (the JVM's proxy settings apply). Requests run on a
 * worker thread, except getUrlStringSync, and report to the OnHttpEventListener: 0 error,
 * 4 DATA_ON_RECV, 5 String, 6 byte[], 7 file finished, 8 file progress. After cancel() nothing
 * more is reported.
 */
public abstract class AbsHttpChannel {

    public static final String TAG = "HttpChannel";

    public static final int EVENT_ON_ERROR = 0;
    public static final int EVENT_ON_RECV = 4;
    public static final int EVENT_ON_FINISH_STRING = 5;
    public static final int EVENT_ON_FINISH_BYTES = 6;
    public static final int EVENT_ON_FINISH_FILE = 7;
    public static final int EVENT_ON_FILE_PROGRESS = 8;

    /**
     * The connect timeout is 15 s. The 30 s read timeout applies to each blocking read, not to the
     * whole transfer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * The minimum number of milliseconds between two event 8 reports during a download.
     */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * One pool is shared by all channels. Threads are created on demand and reused, and they are
     * daemons, so they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpChannel");
        t.setDaemon(true);
        return t;
    });

    private OnHttpEventListener mListener;
    private OnHttpExceptionListener mExceptionListener;
    /**
     * Insertion order is kept. Entries stay for all later requests on this channel, and open()
     * applies them last, so a "Content-Type" here replaces the defaults.
     */
    private final Map<String, String> mRequestProperty = new LinkedHashMap<>();
    private boolean mGZip;
    private int mRecvBufSize;
    private int mMaxRetryCount;
    /**
     * volatile because cancel() runs on a different thread from the worker that checks the flag.
     */
    private volatile boolean mCancelled;
    /**
     * The latest opened connection, kept so that cancel() can disconnect it and abort a blocking
     * connect or read.
     */
    private volatile HttpURLConnection mConnection;
    private String mFilePath;
    private String mCdnUrl;

    /**
     * Subclass hook. Its result is what is requested, logged and passed to onException.
     */
    public String transformUrl(String url) {
        return url;
    }

    public abstract INetWork getNetWorkHandler();

    public abstract ILog getLogHandler();

    public void setOnHttpEventListener(OnHttpEventListener listener) {
        mListener = listener;
    }

    public void setOnHttpExceptionListener(OnHttpExceptionListener listener) {
        mExceptionListener = listener;
    }

    /**
     * Asks for a gzip answer and unpacks it.
     */
    public void enableGZip() {
        mGZip = true;
    }

    /**
     * A value of 0 or less means the default buffer of 8192 bytes.
     */
    public void setRecvBufSize(int size) {
        mRecvBufSize = size;
    }

    /**
     * Extra attempts after a failed connection (0: none).
     */
    public void setMaxRetryCount(int count) {
        // For example, 2 allows up to three attempts. Any exception counts as a failure, including
        // a non-2xx status.
        mMaxRetryCount = count;
    }

    public void setRequestProperty(Map<String, String> properties) {
        // Adds to the existing entries. Nothing in this class removes one, so the entries apply to
        // every later request.
        mRequestProperty.putAll(properties);
    }

    public void setRequestProperty(String key, String value) {
        mRequestProperty.put(key, value);
    }

    /**
     * The url of the last file request, as sent.
     */
    public String getCdnUrl() {
        return mCdnUrl;
    }

    public void cancel() {
        // The flag is set before disconnecting, so when the worker's read fails, withRetry returns
        // without retrying and notifyEvent drops every further event.
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Deletes the file of the last getUrlFileContinue.
     */
    public void deleteFile() {
        if (mFilePath != null) {
            // Covers only the latest download path, and the result of delete is ignored.
            new File(mFilePath).delete();
        }
    }

    public void getUrlString(String url) {
        request(url, "GET", null, null, EVENT_ON_FINISH_STRING, true);
    }

    public void getUrlString(String url, byte[] postCommands) {
        request(url, "POST", postCommands, null, EVENT_ON_FINISH_STRING, true);
    }

    /**
     * Like getUrlString, on the calling thread. A null body sends a GET.
     */
    public void getUrlStringSync(String url, byte[] postCommands) {
        // The method follows the body here, whereas the async getUrlString(url, body) always sends
        // a POST.
        request(url, postCommands == null ? "GET" : "POST", postCommands, null, EVENT_ON_FINISH_STRING, false);
    }

    public void getUrlByteArray(String url) {
        request(url, "GET", null, null, EVENT_ON_FINISH_BYTES, true);
    }

    public void getUrlByteArray(String url, byte[] postCommands) {
        request(url, "POST", postCommands, null, EVENT_ON_FINISH_BYTES, true);
    }

    /**
     * Uploads data as the multipart file field fileName; the answer comes as event 5.
     */
    public void getUrlFilePost(String url, byte[] data, String fileName) {
        // The boundary comes from the current time, and the whole body is built in memory before
        // sending. The layout is "--boundary", the part headers, a blank line, the data, then
        // "\r\n--boundary--\r\n".
        String boundary = "----HttpChannel" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fileName is written as is into both the field name and the file name.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileName
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        body.write(head, 0, head.length);
        if (data != null) {
            body.write(data, 0, data.length);
        }
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        body.write(tail, 0, tail.length);
        // The content type with the boundary is passed explicitly, so open() does not apply its
        // urlencoded default.
        request(url, "POST", body.toByteArray(), "multipart/form-data; boundary=" + boundary, EVENT_ON_FINISH_STRING, true);
    }

    /**
     * HEAD request; event 5 carries the response header fields.
     */
    public void getUrlHead(String url) {
        // Event 5's data here is the connection's header map, not a String.
        request(url, "HEAD", null, null, EVENT_ON_FINISH_STRING, true);
    }

    /**
     * Downloads into filePath. With a Range property the file is continued when the server answers
     * 206 and rewritten when it answers 200.
     */
    public void getUrlFileContinue(String url, String filePath) {
        // The path is stored before the task runs, so deleteFile can reach it even if the download
        // fails.
        mFilePath = filePath;
        final String realUrl = transformUrl(url);
        mCdnUrl = realUrl;
        mCancelled = false;
        // Each attempt calls downloadFile again, which re-reads the file length for the Range
        // header.
        EXECUTOR.execute(() -> withRetry(realUrl, () -> downloadFile(realUrl, filePath)));
    }

    private void request(String url, String method, byte[] body, String contentType, int doneEvent, boolean async) {
        final String realUrl = transformUrl(url);
        mCancelled = false;
        // The done event is sent inside the attempt, so an exception thrown by the listener is
        // handled like a failed request.
        Runnable task = () -> withRetry(realUrl, () -> notifyEvent(doneEvent, execute(realUrl, method, body, contentType, doneEvent)));
        if (async) {
            EXECUTOR.execute(task);
        } else {
            // In the sync case, the retries and the listener callbacks all run on the caller's
            // thread.
            task.run();
        }
    }

    private interface Attempt {
        void run() throws Exception;
    }

    /**
     * Runs the attempt once the network check passes, again up to the max retry count when it
     * fails; a cancelled channel stops quietly, the last failure goes to onException.
     */
    private void withRetry(String realUrl, Attempt attempt) {
        // When the handler reports type -1, an error event "no network" is sent and no attempt is
        // made. A null handler skips the check.
        if (!checkNetwork()) {
            return;
        }
        int tries = 0;
        while (true) {
            try {
                attempt.run();
                return;
            } catch (Exception e) {
                // After cancel() there is no retry and no error event.
                if (mCancelled) {
                    return;
                }
                // tries counts the retries already made. With mMaxRetryCount 2, the first and
                // second failures retry at once with no delay, and the third is reported.
                if (tries++ < mMaxRetryCount) {
                    log(false, "retry " + tries + " " + realUrl + " : " + e);
                    continue;
                }
                onException(realUrl, e);
                return;
            }
        }
    }

    private boolean checkNetwork() {
        INetWork netWork = getNetWorkHandler();
        if (netWork != null && netWork.getNetWorkType() == -1) {
            notifyEvent(EVENT_ON_ERROR, "no network");
            return false;
        }
        return true;
    }

    private void onException(String url, Exception e) {
        log(false, url + " : " + e);
        // A listener that returns true consumes the error, and no event 0 is sent.
        if (mExceptionListener != null && mExceptionListener.onHttpException(this, e)) {
            return;
        }
        notifyEvent(EVENT_ON_ERROR, e.toString());
    }

    private HttpURLConnection open(String url, String method, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Stored before connecting, so cancel() can reach the connection while it is still
        // connecting.
        mConnection = connection;
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        if (mGZip) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        } else if ("POST".equals(method)) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        // Applied last, so these replace the Accept-Encoding and Content-Type values set above.
        for (Map.Entry<String, String> entry : mRequestProperty.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        log(true, method + " " + url);
        return connection;
    }

    private Object execute(String url, String method, byte[] body, String contentType, int doneEvent) throws IOException {
        HttpURLConnection connection = open(url, method, contentType);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                // Fixed-length streaming sends Content-Length and lets the body be written without
                // the connection buffering it.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request. Any status outside 200 to 299 raises IOException,
            // which withRetry treats like a network failure.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // A HEAD answer has no body to read.
            if ("HEAD".equals(method)) {
                return connection.getHeaderFields();
            }
            byte[] data;
            try (InputStream in = responseStream(connection)) {
                data = readAll(in);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return doneEvent == EVENT_ON_FINISH_BYTES ? data : new String(data, StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private void downloadFile(String url, String filePath) throws IOException {
        File file = new File(filePath);
        // Creates missing parent directories. A failure here shows up when the file is opened.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // a retry continues from what is on disk
        if (mRequestProperty.containsKey("Range")) {
            // Only done when the caller set a Range. For example, with 4096 bytes on disk the
            // header becomes "bytes=4096-". The new value stays in mRequestProperty for later
            // requests.
            mRequestProperty.put("Range", "bytes=" + (file.exists() ? file.length() : 0) + "-");
        }
        HttpURLConnection connection = open(url, "GET", null);
        try {
            int code = connection.getResponseCode();
            // Without an existing file, a 416 falls through to the status check below and is
            // treated as an error.
            if (code == 416 && file.exists()) {
                // nothing left to fetch from this offset: the file is whole
                notifyEvent(EVENT_ON_FINISH_FILE, filePath);
                return;
            }
            if (code != 200 && code != 206) {
                throw new IOException("HTTP " + code + " " + url);
            }
            // The length is -1 when the server sends none, and then completeness is not checked.
            // For a 206 it counts only the remaining bytes.
            int contentLength = connection.getContentLength();
            int recv = 0;
            // event 4 gives the bytes since the last event 8, which reports what is on disk
            int sinceProgress = 0;
            // The first event 4 carries 0 bytes and announces the length before any data arrives.
            notifyEvent(EVENT_ON_RECV, new DATA_ON_RECV(contentLength, sinceProgress));
            byte[] buf = new byte[mRecvBufSize > 0 ? mRecvBufSize : 8192];
            long lastProgress = 0;
            try (InputStream in = responseStream(connection);
                 OutputStream out = new FileOutputStream(file, code == 206)) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    // The flag is checked after each read, and the chunk just read is not written.
                    // The return still passes through the finally, whose event is dropped.
                    if (mCancelled) {
                        return;
                    }
                    out.write(buf, 0, n);
                    recv += n;
                    sinceProgress += n;
                    notifyEvent(EVENT_ON_RECV, new DATA_ON_RECV(contentLength, sinceProgress));
                    long now = System.currentTimeMillis();
                    // lastProgress starts at 0, so the first chunk always triggers event 8. The
                    // flush before it makes the file on disk match the reported progress.
                    if (now - lastProgress >= PROGRESS_INTERVAL) {
                        out.flush();
                        lastProgress = now;
                        sinceProgress = 0;
                        notifyEvent(EVENT_ON_FILE_PROGRESS, filePath);
                    }
                }
            } finally {
                // the file is closed here; a retry counts on from what reached the disk
                notifyEvent(EVENT_ON_FILE_PROGRESS, filePath);
            }
            // An early end of stream is an error, so withRetry retries. With a Range set, the
            // retry resumes from the bytes on disk. For example, 6000 of 10000 bytes throws, and
            // the next attempt asks for "bytes=6000-" on top of the earlier offset.
            if (contentLength >= 0 && recv < contentLength) {
                throw new IOException("connection closed after " + recv + " of " + contentLength + " bytes");
            }
            notifyEvent(EVENT_ON_FINISH_FILE, filePath);
        } finally {
            connection.disconnect();
        }
    }

    private static InputStream responseStream(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        // The stream is unwrapped only when the server declares gzip encoding.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return in;
    }

    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[mRecvBufSize > 0 ? mRecvBufSize : 8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void notifyEvent(int eventType, Object data) {
        // The listener is read once into a local, so a concurrent change of the listener cannot
        // swap it between the check and the call.
        OnHttpEventListener listener = mListener;
        // Once cancelled, every event is dropped, including errors and file progress.
        if (mCancelled || listener == null) {
            return;
        }
        listener.onHttpEvent(this, eventType, data);
    }

    private void log(boolean info, String msg) {
        ILog log = getLogHandler();
        // Without a log handler, logging is skipped.
        if (log == null) {
            return;
        }
        if (info) {
            log.I(TAG, msg);
        } else {
            log.E(TAG, msg);
        }
    }
}
