/*
 * Test helper for the stand-in server (test code): ensureStarted() starts StubServer in a separate
 * process (same class path) when its port does not answer, and waits until it is ready, so tests in
 * any JVM share one server. A server started here stops a minute after this JVM ended and the last
 * request came.
 * The port is -Dstub.port (default 18443); certificates go next to -Djavax.net.ssl.trustStore
 * (default target/stub-tls/trust.jks).
 */
package stubserver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StubServerHelper {

    private static Process process;

    private StubServerHelper() {
    }

    public static int port() {
        return Integer.getInteger("stub.port", StubServer.DEFAULT_PORT);
    }

    /** http://127.0.0.1:port : for base hosts that the app takes from its debug config. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static File tlsDir() {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        File dir = trust != null ? new File(trust).getAbsoluteFile().getParentFile() : new File("target/stub-tls").getAbsoluteFile();
        return dir;
    }

    /** Starts the server unless it answers already; returns baseUrl(). */
    public static synchronized String ensureStarted() {
        try {
            // this JVM's trust store (same test CA as any running server)
            StubServer registry = new StubServer(port(), tlsDir());
            Endpoints.registerAll(registry);
            StubTls.ensureStores(tlsDir(), registry.hosts());
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the stand-in server's certificates", e);
        }
        if (ping()) {
            return baseUrl();
        }
        try {
            File log = new File(tlsDir().getParentFile(), "stub-server.log");
            log.getParentFile().mkdirs();
            List<String> cmd = new ArrayList<>();
            cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            cmd.add("stubserver.StubServer");
            cmd.add("--port");
            cmd.add(String.valueOf(port()));
            cmd.add("--tls-dir");
            cmd.add(tlsDir().getPath());
            cmd.add("--parent-pid");
            cmd.add(String.valueOf(ProcessHandle.current().pid()));
            process = new ProcessBuilder(cmd).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            Process started = process;
            long end = System.currentTimeMillis() + 90_000;
            while (System.currentTimeMillis() < end) {
                if (ping()) {
                    return baseUrl();
                }
                if (!started.isAlive() && !ping()) {
                    throw new IllegalStateException("stub server exited with " + started.exitValue() + ", see " + log);
                }
                Thread.sleep(200);
            }
            throw new IllegalStateException("stub server did not answer on port " + port() + ", see " + log);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot start stub server", e);
        }
    }

    /** True when the stand-in server answers on its port (a plain socket, no proxy). */
    public static boolean ping() {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port())) {
            s.setSoTimeout(3000);
            OutputStream out = s.getOutputStream();
            out.write(("GET /__stub/ping HTTP/1.1\r\nHost: 127.0.0.1:" + port() + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = s.getInputStream();
            String resp = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return resp.startsWith("HTTP/1.1 200") && resp.contains("stub-server");
        } catch (Exception e) {
            return false;
        }
    }
}
