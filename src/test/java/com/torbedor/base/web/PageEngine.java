/*
 * Gives Robolectric's WebView a working page loader. loadUrl, postUrl, reload and goBack all go
 * through navigate, which fetches the page synchronously with HttpURLConnection on the calling
 * thread and then posts the app's client callbacks to the main looper in the engine's order. The
 * page's html and title, the recorded javascript: URLs and the last SSL answer are kept per
 * WebView in this shadow. clickLink, open, alert, fetch and callJs let a test act as the page, and
 * awaitScript drives the main looper until the app runs a script. After a navigation the main
 * looper must be idled before html(), getTitle() or any callback effect shows.
 */
package com.torbedor.base.web;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.AppLifecycleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Test helper (use with {@code @Config(shadows = PageEngine.class)}): the browser engine that
 * Robolectric's WebView lacks. It loads what the app asks for from the stand-in server (loadUrl as
 * GET, postUrl as POST, reload, goBack) and reports to the app's clients the way the engine does:
 * onPageStarted, onProgressChanged, onReceivedTitle with the page's title, onReceivedHttpError,
 * onReceivedError, onReceivedSslError, onPageFinished, and the DownloadListener for a file the page
 * cannot show. Callbacks are posted to the main looper. JavaScript does not run: the javascript:
 * URLs that the app runs are recorded, and the page's own actions are made by the test through
 * clickLink (a tap on a link of the page), alert, fetch (the page's request) and callJs (a call on
 * an object the app added with addJavascriptInterface, made on a bridge thread like a script's).
 */
@Implements(WebView.class)
public class PageEngine extends ShadowWebView {

    /**
     * Lazy and DOTALL, so the first title wins even across lines: "<TITLE>\n A &amp; B </TITLE>"
     * gives "A & B" after the trim and unescape in navigate.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    @RealObject
    private WebView view;

    /**
     * Every javascript: URL passed to loadUrl, in call order; it is never cleared, so awaitScript
     * also matches scripts run before it was called.
     */
    private final List<String> scripts = new ArrayList<>();
    /**
     * html and title are set only inside the posted runnable of a navigation that is neither a
     * download nor a failed request, so until the main looper runs they stay null or keep the
     * previous page.
     */
    private String html;
    private String title;
    /**
     * Read right after onReceivedSslError returns, so only an answer the app gives during that
     * call is seen.
     */
    private String sslDecision;

    /** What the app last set through WebView.setWebContentsDebuggingEnabled, or null. */
    public static Boolean contentsDebugging;

    /**
     * Static, so the value stays across WebViews until the app sets it again.
     */
    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        contentsDebugging = enabled;
    }

    /**
     * Works only while PageEngine is the configured shadow of WebView; otherwise the assignment of
     * the extracted shadow fails with a ClassCastException.
     */
    public static PageEngine of(WebView view) {
        return Shadow.extract(view);
    }

    /** A plain running screen of the started app, once the app's start work on the pool is done. */
    public static Activity startHost() throws InterruptedException {
        // IReaderApplication.onCreate installs the bundled plugins on the pool: let that finish.
        PluginProcess.awaitPool(60_000);
        // The lifecycle manager (it keeps ActivityStack) is a static that outlives the Application
        // Robolectric makes per test; a new process would register it on this one.
        AppLifecycleManager.manager = null;
        // Ordered before buildActivity so the fresh manager exists when the activity is created.
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it is a running screen.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Routed through the two-argument form so javascript: recording and navigation are shared.
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // A javascript: URL is only recorded: no request, no callbacks, and super.loadUrl is
        // skipped, so the view's current url stays on the page.
        if (url != null && url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        // The commit hands the url to ShadowWebView's own loadUrl, which makes it the view's
        // current url; navigate runs it only when the answer is not a download.
        navigate("GET", url, null, true, () -> super.loadUrl(url, headers));
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // The body is sent as a form; the commit records the url through super.loadUrl with no
        // headers.
        navigate("POST", url, postData, true, () -> super.loadUrl(url, null));
    }

    @Implementation
    @Override
    protected void reload() {
        // super.reload runs first, then the current url is fetched again with no history push and
        // an empty commit, since the url does not change.
        super.reload();
        navigate("GET", getUrl(), null, false, () -> { });
    }

    @Implementation
    @Override
    protected void goBack() {
        // The url before and after super.goBack is compared: with no earlier entry the url is
        // unchanged, so nothing is fetched and no callbacks fire.
        String before = getUrl();
        super.goBack();
        if (getUrl() != null && !getUrl().equals(before)) {
            navigate("GET", getUrl(), null, false, () -> { });
        }
    }

    @Implementation
    @Override
    protected String getTitle() {
        // The title of the last page shown, or null before any; a failed or download navigation
        // leaves it as it was.
        return title;
    }

    /** The javascript: URLs the app has run in the page, oldest first. */
    public List<String> scripts() {
        // The live list, not a copy, so later scripts also show up in a list a test already holds.
        return scripts;
    }

    /** What the app answered to the last SSL error: "cancel", "proceed", or null (none, or no answer). */
    public String sslDecision() {
        return sslDecision;
    }

    /** The HTML of the page on show. */
    public String html() {
        // Null until the first page is shown; a failed request or a download keeps the previous
        // page's HTML.
        return html;
    }

    // ------------------------------------------------------------------ the page's side

    /** A tap on the link with this text on the page on show: the engine asks the app, then loads. */
    public void clickLink(String text) {
        // The link must be written as "<a" with a double-quoted href and exactly this text, with
        // no inner tags, and the first match wins: for <a href="/x?a=1&amp;b=2">Next</a>,
        // clickLink("Next") opens /x?a=1&b=2.
        Matcher m = Pattern.compile("<a [^>]*href=\"([^\"]*)\"[^>]*>" + Pattern.quote(text) + "</a>").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no link '" + text + "' on " + getUrl());
        }
        open(m.group(1).replace("&amp;", "&"));
    }

    /** The page goes to href (a link or location.href): the engine asks the app, then loads. */
    public void open(String href) {
        String url = resolve(href);
        // If shouldOverrideUrlLoading answers true, the app has taken the link and nothing loads;
        // otherwise the load goes through the real WebView and so through this shadow's loadUrl.
        if (!client().shouldOverrideUrlLoading(view, resourceRequest(url, "GET"))) {
            view.loadUrl(url);
        }
    }

    /** The page calls alert(message); returns whether the app answered the alert. */
    public boolean alert(String message) {
        final boolean[] done = {false};
        // The receiver runs when the app calls confirm or cancel on the result.
        JsResult result = new JsResult(r -> done[0] = true);
        boolean handled = chrome().onJsAlert(view, getUrl(), message, result);
        // True only when onJsAlert claimed the alert and answered it during the call; an answer
        // given later counts as false.
        return handled && done[0];
    }

    /** The page's own request (an XHR to a path of its server); returns the answer's text. */
    public String fetch(String method, String path, String form) throws IOException {
        // navigation is false, so the body is always read, even for an answer that would count as
        // a download when navigating; no client callbacks fire.
        Page page = request(method, resolve(path), form == null ? null : form.getBytes(StandardCharsets.UTF_8), false);
        if (page.status >= 400) {
            throw new IOException(page.status + " " + page.body);
        }
        return page.body;
    }

    /**
     * The page's script calls window.name.method(args): only methods marked @JavascriptInterface are
     * reachable, and the call runs on a bridge thread, not the main one. Returns the method's answer.
     */
    public Object callJs(String name, String method, Object... args) {
        // The object the app registered under this name with addJavascriptInterface.
        Object target = getJavascriptInterface(name);
        if (target == null) {
            throw new AssertionError("no JavaScript interface " + name);
        }
        Method found = null;
        // getMethods lists public methods, inherited ones too; if several match by name, argument
        // count and annotation, the last one listed is used.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                found = m;
            }
        }
        if (found == null) {
            throw new AssertionError(name + "." + method + " is not reachable from the page");
        }
        final Method call = found;
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The method runs on its own thread named JavaBridge, off the main thread as a script call
        // would be; an exception it throws is unwrapped from InvocationTargetException and
        // rethrown on the test thread.
        Thread bridge = new Thread(() -> {
            try {
                answer.set(call.invoke(target, args));
            } catch (InvocationTargetException e) {
                error.set(e.getCause());
            } catch (Throwable e) {
                error.set(e);
            }
        }, "JavaBridge");
        bridge.start();
        try {
            // Waits up to 30 s; answer and error are AtomicReferences, so values set on the bridge
            // thread are visible here.
            bridge.join(30_000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() != null) {
            throw new AssertionError("page call " + name + "." + method + " failed", error.get());
        }
        return answer.get();
    }

    /** Runs the main looper until the app has run a script starting with prefix (or fails after 10 s). */
    public String awaitScript(String prefix) {
        // Polls until a 10 s deadline: each turn runs the queued main-looper work, scans every
        // recorded script oldest first, then sleeps 20 ms so app work on other threads can post
        // more.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (String s : scripts) {
                if (s.startsWith(prefix)) {
                    return s;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no script " + prefix + " in " + scripts);
    }

    // ------------------------------------------------------------------ the engine

    /** Loads url; commit (the WebView taking url as its own) runs unless the answer is a download. */
    private void navigate(String method, String url, byte[] body, boolean addToHistory, Runnable commit) {
        // The request itself runs now on the caller's thread; only the callbacks and the state
        // updates go through this handler.
        Handler main = new Handler(Looper.getMainLooper());
        Page page;
        try {
            page = request(method, url, body, true);
        } catch (IOException e) {
            // A failed request still commits, so getUrl() reports the failed url.
            commit.run();
            // Taken as an SSL failure when it is an SSLException or its message mentions hostname;
            // String.valueOf keeps a null message from throwing.
            boolean ssl = e instanceof SSLException || String.valueOf(e.getMessage()).contains("hostname");
            main.post(() -> {
                client().onPageStarted(view, url, null);
                if (ssl) {
                    SslDecision handler = new SslDecision();
                    client().onReceivedSslError(view, handler, new SslError(SslError.SSL_IDMISMATCH,
                            new SslCertificate(Uri.parse(url).getHost(), "", "", ""), url));
                    // A proceed throws inside the posted runnable, so the test fails when it idles
                    // the main looper instead of seeing a loaded page.
                    sslDecision = handler.decision;
                    if ("proceed".equals(sslDecision)) {
                        throw new UnsupportedOperationException("the engine does not load past an SSL error");
                    }
                } else {
                    // Any other IO failure is reported as ERROR_CONNECT with the exception's text
                    // as description.
                    client().onReceivedError(view, resourceRequest(url, method), new Error(WebViewClient.ERROR_CONNECT, String.valueOf(e)));
                }
                // onPageFinished follows either error path, with no progress or title calls in
                // between.
                client().onPageFinished(view, url);
            });
            return;
        }
        // A download is not committed and is not started as a page: the view keeps its url and
        // html, and the listener gets the url, the view's user agent, Content-Disposition, mime
        // type and length (-1 when the server gives none).
        if (page.isDownload()) {
            DownloadListener listener = getDownloadListener();
            if (listener != null) {
                main.post(() -> listener.onDownloadStart(url, view.getSettings().getUserAgentString(),
                        page.disposition, page.mimeType, page.length));
            }
            return;
        }
        // Committed before posting, so getUrl() already shows the new url while the callbacks are
        // still queued.
        commit.run();
        main.post(() -> {
            client().onPageStarted(view, url, null);
            chrome().onProgressChanged(view, 10);
            if (page.status >= 400) {
                // A status of 400 or more still shows the page: onReceivedHttpError carries the
                // status and body, then the rest runs as for a good page.
                client().onReceivedHttpError(view, resourceRequest(url, method), new WebResourceResponse(page.mimeType, "utf-8",
                        page.status, "Error", new HashMap<>(), new ByteArrayInputStream(page.body.getBytes(StandardCharsets.UTF_8))));
            }
            html = page.body;
            Matcher m = TITLE.matcher(page.body);
            title = m.find() ? unescape(m.group(1).trim()) : url;
            // reload and goBack pass false so their url is not pushed onto the history a second
            // time.
            if (addToHistory) {
                pushEntryToHistory(url);
            }
            chrome().onReceivedTitle(view, title);
            chrome().onProgressChanged(view, 100);
            client().onPageFinished(view, url);
        });
    }

    private static Page request(String method, String url, byte[] body, boolean navigation) throws IOException {
        // Redirects are followed, but callbacks and history use the url asked for, not where it
        // ended.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(true);
        c.setConnectTimeout(10_000);
        c.setReadTimeout(30_000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Page page = new Page();
        page.status = c.getResponseCode();
        // A missing Content-Type counts as text/html, so the page is shown; parameters are cut, so
        // "text/html; charset=utf-8" gives "text/html".
        String type = c.getContentType() == null ? "text/html" : c.getContentType();
        page.mimeType = type.split(";")[0].trim();
        page.disposition = c.getHeaderField("Content-Disposition");
        page.length = c.getContentLengthLong();
        // A navigation that is a download stops here without reading the body, which stays empty.
        if (navigation && page.isDownload()) {
            c.disconnect();
            return page;
        }
        // Error statuses are read from the error stream, and a null stream gives an empty body;
        // the body is decoded as UTF-8 whatever charset the header names.
        InputStream in = page.status >= 400 ? c.getErrorStream() : c.getInputStream();
        page.body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return page;
    }

    private String resolve(String href) {
        if (getUrl() == null || href.contains(":")) {
            return href;
        }
        try {
            return new URL(new URL(getUrl()), href).toString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String unescape(String s) {
        // &amp; is replaced last so an escaped entity stays one level escaped: "&amp;lt;" becomes
        // "&lt;", not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private WebViewClient client() {
        // With no client set, a fresh default one takes the callbacks, so navigation still runs
        // through all its steps.
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }

    private WebChromeClient chrome() {
        // Same for the chrome client; with the default one, alert returns false.
        return getWebChromeClient() != null ? getWebChromeClient() : new WebChromeClient();
    }

    private static WebResourceRequest resourceRequest(String url, String method) {
        // Every request reports main frame, a user gesture, no redirect and no headers, whatever
        // triggered it.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    /**
     * One answer: status, mime type without parameters, Content-Disposition, length, and a body
     * that stays empty when it is not read.
     */
    private static final class Page {
        int status;
        String mimeType;
        String disposition;
        long length;
        String body = "";

        boolean isDownload() {
            return (disposition != null && disposition.toLowerCase().startsWith("attachment"))
                    || !(mimeType.startsWith("text/") || mimeType.equals("application/xhtml+xml"));
        }
    }

    /**
     * Keeps the app's last call; if it makes neither call, decision stays null.
     */
    private static final class SslDecision extends SslErrorHandler {
        String decision;

        @Override
        public void proceed() {
            decision = "proceed";
        }

        @Override
        public void cancel() {
            decision = "cancel";
        }
    }

    private static final class Error extends WebResourceError {
        private final int code;
        private final String description;

        Error(int code, String description) {
            this.code = code;
            this.description = description;
        }

        @Override
        public int getErrorCode() {
            return code;
        }

        @Override
        public CharSequence getDescription() {
            return description;
        }
    }
}
