/*
 * Stand-in server for the app's outside servers (test code, loopback only; not part of the app).
 * One port (default 18443, -Dstub.port / --port) that is at once:
 *  - an HTTP proxy: absolute-URI requests (GET http://host/path) are served here;
 *    "CONNECT host:443" is answered "200 Connection established" and the tunnel is wrapped in TLS
 *    with the certificate from StubTls (SANs: the hosts the code fixes plus every host registered);
 *  - a plain server for http://127.0.0.1:<port>/... (base hosts set through the app's debug config).
 * Requests are dispatched on Host + path prefix to handlers that the areas register from their own
 * XxxEndpoints classes (list in Endpoints.registerAll).
 *   start: java -cp <test classpath> stubserver.StubServer [--port N] [--tls-dir DIR] [--parent-pid PID]
 * With --parent-pid it stops once that process has ended and no request came for a minute (other
 * JVMs may still be using it).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StubServer {

    public static final int DEFAULT_PORT = 18443;
    static final long IDLE_EXIT_MS = 60_000;

    /** Hosts the app's code fixes (https://...); endpoint files add theirs through on(host, ...). */
    static final String[] FIXED_HOSTS = {
            "www.login.example", "gray.login.example", "sandbox.login.example",
            "base.example", "uc.example", "sandbox.example", "preparetest.example",
            "logv2.example", "log.debug.example", "sentry-app.example", "localhost",
            "h5.example", "gray.h5.example", "sandbox.h5.example"
    };

    /** An endpoint. Throwing gives a 500 with the message. */
    public interface Handler {
        void handle(Request req, Response resp) throws Exception;
    }

    private static final class Route {
        final String host;      // null: any host (also 127.0.0.1)
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final Set<String> hosts = new LinkedHashSet<>();
    /** Shared state for endpoint files (issued codes, tokens ...), keyed as they like. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final int port;
    private final File tlsDir;
    private volatile long lastRequest = System.currentTimeMillis();
    private ServerSocket serverSocket;
    private SSLSocketFactory sslFactory;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-conn");
        t.setDaemon(true);
        return t;
    });

    public StubServer(int port, File tlsDir) {
        this.port = port;
        this.tlsDir = tlsDir;
        for (String h : FIXED_HOSTS) {
            hosts.add(h);
        }
        on(null, "/__stub/ping", (req, resp) -> resp.text("stub-server " + this.port + " " + this.tlsDir.getAbsolutePath()));
    }

    public int getPort() {
        return port;
    }

    /** Base URL for plain requests straight to the server: http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /**
     * Registers a handler for requests whose path starts with pathPrefix.
     * host: a fixed host of the code (e.g. "www.login.example", also goes into the certificate),
     * or null for endpoints reached through a configurable base host (any host, 127.0.0.1 too).
     * The longest matching prefix wins; a host-specific route wins over an any-host one.
     */
    public synchronized StubServer on(String host, String pathPrefix, Handler handler) {
        if (host != null) {
            host = host.toLowerCase(Locale.ROOT);
            hosts.add(host);
        }
        routes.add(new Route(host, pathPrefix, handler));
        return this;
    }

    public synchronized Set<String> hosts() {
        return new LinkedHashSet<>(hosts);
    }

    public void start() throws Exception {
        sslFactory = StubTls.serverContext(tlsDir, hosts()).getSocketFactory();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    pool.execute(() -> serveConnection(s));
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "stub-accept");
        t.start();
        log("listening on 127.0.0.1:" + port + " (proxy + plain), tls dir " + tlsDir.getAbsolutePath());
    }

    public void stop() throws IOException {
        serverSocket.close();
        pool.shutdownNow();
    }

    static void log(String msg) {
        System.out.println("[stub] " + msg);
        System.out.flush();
    }

    // ---------------------------------------------------------------- connections

    private void serveConnection(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            if (line.toUpperCase(Locale.ROOT).startsWith("CONNECT ")) {
                String target = line.split(" ")[1];
                Map<String, String> headers = readHeaders(in);
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                log("CONNECT " + target);
                // Unlike a real proxy, this never connects to the target. TLS ends here with the
                // StubTls certificate whatever port CONNECT names, and the CONNECT headers are
                // read and dropped. Requests inside the tunnel go to this server's own routes.
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) sslFactory.createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                serveHttp(new BufferedInputStream(ssl.getInputStream()), ssl.getOutputStream(), null, host, true);
                ssl.close();
            } else {
                serveHttp(in, out, line, null, false);
            }
        } catch (Exception e) {
            if (!(e instanceof java.net.SocketException) && !(e instanceof java.io.EOFException)
                    && !(e instanceof java.net.SocketTimeoutException) && !(e instanceof javax.net.ssl.SSLException)) {
                e.printStackTrace();
            } else {
                log("connection ended: " + e);
            }
        }
    }

    /** Keep-alive loop over one (plain or TLS) stream. */
    private void serveHttp(InputStream in, OutputStream out, String firstLine, String tunnelHost, boolean secure) throws IOException {
        String line = firstLine;
        while (true) {
            if (line == null) {
                line = readLine(in);
            }
            if (line == null) {
                return;
            }
            if (line.isEmpty()) {
                line = null;
                continue;
            }
            Request req = readRequest(line, in, out, tunnelHost, secure);
            line = null;
            Response resp = new Response();
            if (req.proxyElsewhere) {
                resp.status(502).text("stub proxy: no server at " + req.host + ":" + req.port);
            } else {
                dispatch(req, resp);
            }
            writeResponse(req, resp, out);
            // The connection stays open after each answer unless the request's Connection header
            // is exactly close or the handler set close. The HTTP version is not read, so an
            // HTTP/1.0 client, whose connection closes by default, is kept open too. A list such
            // as "keep-alive, close" does not end the connection either.
            if ("close".equalsIgnoreCase(req.header("Connection")) || resp.close) {
                return;
            }
        }
    }

    private Request readRequest(String line, InputStream in, OutputStream out, String tunnelHost, boolean secure) throws IOException {
        String[] parts = line.split(" ");
        Request req = new Request();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts.length > 1 ? parts[1] : "/";
        req.secure = secure;
        req.headers = readHeaders(in);
        String hostPort = null;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            java.net.URI uri = java.net.URI.create(target);
            hostPort = uri.getRawAuthority();
            int at = hostPort.lastIndexOf('@');
            if (at >= 0) {
                hostPort = hostPort.substring(at + 1);
            }
            target = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                target += "?" + uri.getRawQuery();
            }
        } else if (req.header("Host") != null) {
            hostPort = req.header("Host");
        } else if (tunnelHost != null) {
            hostPort = tunnelHost;
        }
        if (hostPort == null) {
            hostPort = "127.0.0.1:" + port;
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon > 0 && !hostPort.endsWith("]")) {
            req.host = hostPort.substring(0, colon).toLowerCase(Locale.ROOT);
            try {
                req.port = Integer.parseInt(hostPort.substring(colon + 1));
            } catch (NumberFormatException e) {
                req.port = secure ? 443 : 80;
            }
        } else {
            req.host = hostPort.toLowerCase(Locale.ROOT);
            req.port = secure ? 443 : 80;
        }
        // a loopback address on another port: a real proxy could not reach it either
        req.proxyElsewhere = isLoopback(req.host) && req.port != port;
        int q = target.indexOf('?');
        req.path = q >= 0 ? target.substring(0, q) : target;
        req.rawQuery = q >= 0 ? target.substring(q + 1) : null;
        req.query = parseForm(req.rawQuery);
        if ("100-continue".equalsIgnoreCase(req.header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        req.body = readBody(in, req);
        return req;
    }

    static boolean isLoopback(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]") || host.equals("::1");
    }

    private void dispatch(Request req, Response resp) {
        lastRequest = System.currentTimeMillis();
        Route best = null;
        for (Route r : routes) {
            if (!req.path.startsWith(r.prefix)) {
                continue;
            }
            if (r.host != null && !r.host.equals(req.host)) {
                continue;
            }
            if (best == null || r.prefix.length() > best.prefix.length()
                    || (r.prefix.length() == best.prefix.length() && best.host == null && r.host != null)) {
                best = r;
            }
        }
        log(req.method + " " + (req.secure ? "https://" : "http://") + req.host + req.path
                + (req.rawQuery != null ? "?" + req.rawQuery : "") + " -> " + (best == null ? "404" : best.prefix));
        if (best == null) {
            resp.status(404).text("stub: no handler for " + req.host + req.path);
            return;
        }
        try {
            best.handler.handle(req, resp);
        } catch (Exception e) {
            e.printStackTrace();
            resp.headers.clear();
            resp.status(500).text("stub handler error: " + e);
        }
    }

    private static void writeResponse(Request req, Response resp, OutputStream out) throws IOException {
        byte[] body = resp.body == null ? new byte[0] : resp.body;
        Map<String, String> h = new LinkedHashMap<>(resp.headers);
        String ae = req.header("Accept-Encoding");
        // Accept-Encoding is only searched for the text gzip, so "gzip;q=0", which HTTP reads as a
        // refusal, still gets a gzipped body. Partial (206) and other non-200 answers are always
        // sent unchanged.
        if (resp.gzip && body.length > 0 && resp.status == 200 && ae != null && ae.toLowerCase(Locale.ROOT).contains("gzip")
                && !h.containsKey("Content-Encoding") && !h.containsKey("Content-Range")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            h.put("Content-Encoding", "gzip");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(resp.status).append(' ').append(reason(resp.status)).append("\r\n");
        for (Map.Entry<String, String> e : h.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        // Answers are never chunked. Content-Length is always the size of the body as sent, after
        // any gzip.
        sb.append("Content-Length: ").append(body.length).append("\r\n");
        if (resp.close) {
            sb.append("Connection: close\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if ("HEAD".equals(req.method)) {
            out.flush();
        } else if (resp.rate > 0) {
            out.flush();
            int chunk = Math.max(1, resp.rate / 10);
            for (int off = 0; off < body.length; off += chunk) {
                out.write(body, off, Math.min(chunk, body.length - off));
                out.flush();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
        } else {
            out.write(body);
            out.flush();
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            // Any status not listed gets the reason phrase Status rather than its standard one;
            // for example, 201 goes out as "HTTP/1.1 201 Status".
            default: return "Status";
        }
    }

    // ---------------------------------------------------------------- parsing

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        // Lines end at a bare LF as well as at CRLF, and every CR in the line is dropped. The
        // bytes are decoded as UTF-8, while HTTP defines header text as ISO-8859-1, so non-ASCII
        // header bytes can read differently.
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int c = line.indexOf(':');
            if (c > 0) {
                String k = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
                String v = line.substring(c + 1).trim();
                headers.merge(k, v, (a, b) -> a + ", " + b);
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Request req) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String te = req.header("Transfer-Encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) {
                    break;
                }
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
                if (size == 0) {
                    readHeaders(in); // trailers
                    break;
                }
                b.write(in.readNBytes(size));
                readLine(in);
            }
        } else if (req.header("Content-Length") != null) {
            int len = Integer.parseInt(req.header("Content-Length").trim());
            b.write(in.readNBytes(len));
        }
        return b.toByteArray();
    }

    public static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int eq = kv.indexOf('=');
            String k = eq >= 0 ? kv.substring(0, eq) : kv;
            String v = eq >= 0 ? kv.substring(eq + 1) : "";
            // URLDecoder turns + into a space in query strings as well as in form bodies. A key
            // given twice keeps only its last value.
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- request / response

    public static class Request {
        public String method;
        public String host;
        public int port;
        public String path;
        public String rawQuery;
        public boolean secure;
        /** Header names in lower case. */
        public Map<String, String> headers;
        public Map<String, String> query;
        public byte[] body;
        boolean proxyElsewhere;

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }

        /** A query or form parameter (query first). */
        public String param(String name) {
            String v = query.get(name);
            if (v == null) {
                String ct = header("Content-Type");
                if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                    v = form().get(name);
                }
            }
            return v;
        }

        /** Parts of a multipart/form-data body (name, filename, content type, bytes). */
        public List<Part> multipart() {
            List<Part> parts = new ArrayList<>();
            String ct = header("Content-Type");
            if (ct == null || !ct.contains("boundary=")) {
                return parts;
            }
            String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                Part p = new Part();
                for (String hl : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    int c = hl.indexOf(':');
                    if (c < 0) {
                        continue;
                    }
                    String k = hl.substring(0, c).trim().toLowerCase(Locale.ROOT);
                    String v = hl.substring(c + 1).trim();
                    if (k.equals("content-type")) {
                        p.contentType = v;
                    } else if (k.equals("content-disposition")) {
                        p.name = attr(v, "name");
                        p.filename = attr(v, "filename");
                    }
                }
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before delimiter
                p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                parts.add(p);
                pos = next;
            }
            return parts;
        }

        private static String attr(String v, String name) {
            for (String s : v.split(";")) {
                s = s.trim();
                if (s.startsWith(name + "=")) {
                    return s.substring(name.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pat, int from) {
            outer:
            for (int i = from; i <= data.length - pat.length; i++) {
                for (int j = 0; j < pat.length; j++) {
                    if (data[i + j] != pat[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    public static class Response {
        public int status = 200;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;
        /** Gzip the body when the client accepts it (only for whole 200 answers). */
        public boolean gzip = true;
        public boolean close;
        /** Bytes per second for the body (0: all at once); sent in tenths with 100 ms pauses. */
        public int rate;

        public Response status(int status) {
            this.status = status;
            return this;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Response bytes(byte[] data, String contentType) {
            body = data;
            headers.put("Content-Type", contentType);
            return this;
        }

        public Response json(String json) {
            return bytes(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public Response text(String text) {
            return bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        public Response html(String html) {
            return bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("stub.port", DEFAULT_PORT);
        File tlsDir = new File(System.getProperty("stub.tls.dir", "target/stub-tls"));
        long parentPid = -1;
        boolean tlsOnly = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--tls-dir": tlsDir = new File(args[++i]); break;
                case "--parent-pid": parentPid = Long.parseLong(args[++i]); break;
                case "--tls-only": tlsOnly = true; break;
                default: throw new IllegalArgumentException("unknown argument " + args[i]);
            }
        }
        StubServer server = new StubServer(port, tlsDir);
        Endpoints.registerAll(server);
        if (tlsOnly) {
            StubTls.serverContext(tlsDir, server.hosts());
            log("trust store: " + new File(tlsDir, StubTls.TRUST_STORE).getAbsolutePath());
            return;
        }
        server.start();
        if (parentPid > 0) {
            long pid = parentPid;
            Thread watch = new Thread(() -> {
                while (true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    boolean parentAlive = ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false);
                    if (!parentAlive && System.currentTimeMillis() - server.lastRequest > IDLE_EXIT_MS) {
                        log("parent " + pid + " ended and idle, stopping");
                        System.exit(0);
                    }
                }
            }, "stub-watch");
            watch.setDaemon(true);
            watch.start();
        }
    }
}
