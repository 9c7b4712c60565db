/*
 * Stand-in server endpoints for downloads and plugin updates (area "downloads"), on any host (the
 * base host https://base.example through the proxy, or the DalbeRix custom host):
 *  /plugin/update/query?plugin_id=&plugin_version=   {"code":0,"body":{type,version,downloadType,downloadUrl[,diffUrl]}};
 *                                  code 1 when the client has the latest version, code 2 for a plugin the
 *                                  server doesn't know
 *  /message/taskConfigure          POST tasks=17&versions=0&data={"17":[{id,version}]}: {"code":0,"data":[{"type":17,
 *                                  "data":"[<the update entries above, for each id that has a newer version>]"}]}
 *  /download/list?bookId=N         {"code":0,"body":[{"Base":{Type,Name,Version,Url,FileName,FileSize,ShowSize,...},"Ext":{}}]}
 *                                  list 7 = the plugins, other lists are empty
 *  /download/file/<name>           the file src/main/assets/<name>
 *  /download/plugin/<id>/<v>.zip   the plugin's next version: the bundled APK with plugin.meta's version set to v
 *  /download/plugin/<id>/<from>-<to>.diff   bsdiff (BSDIFF40, io.sigpipe.jbsdiff) from the bundled APK (version
 *                                  from) to the zip of version to
 *  /download/ranges?path=P         the Range headers the file answers above got for path P (JSON array)
 * The plugins it knows are the bundled APKs in src/main/assets (working directory = project root); the
 * newest version of each is its bundled plugin.meta version + 1. File answers honour "Range: bytes=N-"
 * (206, or 416 past the end); "?rate=B" sends the body at B bytes a second.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

final class DownloadsEndpoints {

    static final String META = "assets/plugin.meta";
    /** Made files, so that every request (and every Range of it) gets the same bytes. */
    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> RANGES = new ConcurrentHashMap<>();

    private DownloadsEndpoints() {
    }

    static void register(StubServer s) {
        s.on(null, "/plugin/update/query", (req, resp) -> {
            String id = req.param("plugin_id");
            if (id == null || !bundled(id).isFile()) {
                resp.json(answer(2, "no such plugin: " + id, null).toString());
                return;
            }
            JsonObject update = update(req, id, req.param("plugin_version"));
            resp.json(update == null ? answer(1, "already latest", null).toString() : answer(0, "ok", update).toString());
        });
        s.on(null, "/message/taskConfigure", (req, resp) -> {
            JsonObject data = JsonParser.parseString(req.form().get("data")).getAsJsonObject();
            JsonArray updates = new JsonArray();
            for (com.google.gson.JsonElement e : data.getAsJsonArray("17")) {
                JsonObject plugin = e.getAsJsonObject();
                String id = plugin.get("id").getAsString();
                if (bundled(id).isFile()) {
                    JsonObject update = update(req, id, plugin.get("version").getAsString());
                    if (update != null) {
                        updates.add(update);
                    }
                }
            }
            JsonObject task = new JsonObject();
            task.addProperty("type", 17);
            task.addProperty("data", updates.toString());
            JsonArray tasks = new JsonArray();
            tasks.add(task);
            JsonObject o = answer(0, "ok", null);
            o.add("data", tasks);
            resp.json(o.toString());
        });
        s.on(null, "/download/list", (req, resp) -> {
            JsonArray list = new JsonArray();
            if ("7".equals(req.param("bookId"))) {
                for (File apk : bundledApks()) {
                    String id = apk.getName().substring(0, apk.getName().length() - 4);
                    String version = latest(id).toPlainString();
                    byte[] zip = zip(id, version);
                    JsonObject base = new JsonObject();
                    base.addProperty("Type", 7);
                    base.addProperty("Name", meta(apk).get("name").getAsString());
                    base.addProperty("Version", version);
                    base.addProperty("Url", host(req) + "/download/plugin/" + id + "/" + version + ".zip");
                    base.addProperty("FileName", id);
                    base.addProperty("FileSize", zip.length);
                    base.addProperty("ShowSize", String.format(java.util.Locale.ROOT, "%.1fK", zip.length / 1024.0));
                    base.addProperty("isRange", true);
                    JsonObject item = new JsonObject();
                    item.add("Base", base);
                    item.add("Ext", new JsonObject());
                    list.add(item);
                }
            }
            resp.json(answer(0, "ok", list).toString());
        });
        s.on(null, "/download/file/", (req, resp) -> {
            File f = new File(assets(), req.path.substring("/download/file/".length()));
            if (!f.isFile() || !f.getCanonicalPath().startsWith(assets().getCanonicalPath() + File.separator)) {
                resp.status(404).text("no file " + req.path);
                return;
            }
            serve(req, resp, Files.readAllBytes(f.toPath()));
        });
        s.on(null, "/download/plugin/", (req, resp) -> {
            // /download/plugin/<id>/<v>.zip or /download/plugin/<id>/<from>-<to>.diff
            String[] p = req.path.substring("/download/plugin/".length()).split("/");
            if (p.length != 2 || !bundled(p[0]).isFile()) {
                resp.status(404).text("no plugin file " + req.path);
                return;
            }
            String id = p[0];
            if (p[1].endsWith(".zip")) {
                serve(req, resp, zip(id, p[1].substring(0, p[1].length() - 4)));
            } else if (p[1].endsWith(".diff") && p[1].indexOf('-') > 0) {
                String from = p[1].substring(0, p[1].indexOf('-'));
                String to = p[1].substring(p[1].indexOf('-') + 1, p[1].length() - 5);
                if (new BigDecimal(from).compareTo(bundledVersion(id)) != 0) {
                    resp.status(404).text("no version " + from + " of " + id + " to diff from");
                    return;
                }
                serve(req, resp, diff(id, to));
            } else {
                resp.status(404).text("no plugin file " + req.path);
            }
        });
        s.on(null, "/download/ranges", (req, resp) -> {
            JsonArray a = new JsonArray();
            for (String r : RANGES.getOrDefault(req.param("path"), new ArrayList<>())) {
                a.add(r);
            }
            resp.json(a.toString());
        });
    }

    /** The update entry for a client at clientVersion, or null when it has the latest. */
    private static JsonObject update(StubServer.Request req, String id, String clientVersion) throws IOException {
        BigDecimal have = parse(clientVersion);
        BigDecimal base = bundledVersion(id);
        BigDecimal latest = latest(id);
        if (have.compareTo(latest) >= 0) {
            return null;
        }
        String v = latest.toPlainString();
        JsonObject o = new JsonObject();
        o.addProperty("type", id);
        o.addProperty("version", v);
        o.addProperty("downloadType", "1");
        o.addProperty("downloadUrl", host(req) + "/download/plugin/" + id + "/" + v + ".zip");
        if (have.compareTo(base) == 0) {
            o.addProperty("diffUrl", host(req) + "/download/plugin/" + id + "/" + base.toPlainString() + "-" + v + ".diff");
        }
        return o;
    }

    private static void serve(StubServer.Request req, StubServer.Response resp, byte[] data) {
        resp.gzip = false;
        String range = req.header("Range");
        RANGES.computeIfAbsent(req.path, k -> new java.util.concurrent.CopyOnWriteArrayList<>())
                .add(range == null ? "" : range);
        byte[] body = data;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), data.length - 1) : data.length - 1;
            if (start >= data.length) {
                resp.status(416).header("Content-Range", "bytes */" + data.length).text("");
                return;
            }
            body = java.util.Arrays.copyOfRange(data, start, end + 1);
            resp.status(206).header("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        resp.header("Accept-Ranges", "bytes");
        resp.bytes(body, "application/octet-stream");
        String rate = req.query.get("rate");
        if (rate != null) {
            resp.rate = Integer.parseInt(rate);
        }
    }

    private static File assets() {
        return new File(System.getProperty("user.dir"), "src/main/assets");
    }

    private static File bundled(String id) {
        return new File(assets(), id + ".apk");
    }

    private static List<File> bundledApks() {
        List<File> list = new ArrayList<>();
        File[] files = assets().listFiles((d, n) -> n.endsWith(".apk"));
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                list.add(f);
            }
        }
        return list;
    }

    private static JsonObject meta(File apk) throws IOException {
        try (ZipFile z = new ZipFile(apk)) {
            ZipEntry e = z.getEntry(META);
            try (InputStream in = z.getInputStream(e)) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    private static BigDecimal bundledVersion(String id) throws IOException {
        return parse(meta(bundled(id)).get("version").getAsString());
    }

    private static BigDecimal latest(String id) throws IOException {
        return bundledVersion(id).add(BigDecimal.ONE);
    }

    private static BigDecimal parse(String v) {
        try {
            return new BigDecimal(v == null ? "0" : v.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The bundled APK with every entry as it is, except plugin.meta's version set to version. */
    private static byte[] zip(String id, String version) {
        return MADE.computeIfAbsent(id + "/" + version + ".zip", k -> {
            try (ZipFile z = new ZipFile(bundled(id))) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(bos)) {
                    Enumeration<? extends ZipEntry> entries = z.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry e = entries.nextElement();
                        byte[] data;
                        try (InputStream in = z.getInputStream(e)) {
                            data = in.readAllBytes();
                        }
                        if (META.equals(e.getName())) {
                            JsonObject meta = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                            meta.addProperty("version", version);
                            data = meta.toString().getBytes(StandardCharsets.UTF_8);
                        }
                        ZipEntry n = new ZipEntry(e.getName());
                        n.setTime(e.getTime());
                        out.putNextEntry(n);
                        out.write(data);
                        out.closeEntry();
                    }
                }
                return bos.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static byte[] diff(String id, String to) {
        byte[] zip = zip(id, to);
        return MADE.computeIfAbsent(id + "/" + to + ".diff", k -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Diff.diff(Files.readAllBytes(bundled(id).toPath()), zip, out);
                return out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String host(StubServer.Request req) {
        boolean defaultPort = req.port == (req.secure ? 443 : 80);
        return (req.secure ? "https://" : "http://") + req.host + (defaultPort ? "" : ":" + req.port);
    }

    private static JsonObject answer(int code, String msg, com.google.gson.JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (body != null) {
            o.add("body", body);
        }
        return o;
    }
}
