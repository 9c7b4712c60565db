/*
 * Certificates for the stand-in server (test code). Generated with the JDK's keytool at run time, nothing committed.
 * One test CA per machine, so that every trust store made here trusts every server started here
 * (tests of several JVMs and the Maven build share one running server):
 *   <caDir>/ca.jks, ca.pem  the CA (made once; caDir = -Dstub.ca.dir, default ~/.cache/stubserver-ca)
 *   <tlsDir>/trust.jks      the CA certificate only: the app JVM's -Djavax.net.ssl.trustStore
 *   <tlsDir>/server.jks     the server key with a certificate signed by the CA, SANs = the registered hosts
 *                           (made again when the host list or the CA changes)
 * Store password: changeit.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubTls {

    public static final String TRUST_STORE = "trust.jks";
    static final String PASS = "changeit";

    private StubTls() {
    }

    static File caDir() {
        return new File(System.getProperty("stub.ca.dir",
                new File(System.getProperty("user.home"), ".cache/stubserver-ca").getPath()));
    }

    /** Makes (if needed) the stores in tlsDir and returns a server-side TLS context. */
    static SSLContext serverContext(File tlsDir, Set<String> hosts) throws Exception {
        ensureStores(tlsDir, hosts);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(tlsDir, "server.jks"))) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Makes the CA, trust store and server key store where missing or out of date. */
    static void ensureStores(File tlsDir, Set<String> hosts) throws Exception {
        File caDir = caDir();
        caDir.mkdirs();
        tlsDir.mkdirs();
        File ca = new File(caDir, "ca.jks");
        File caPem = new File(caDir, "ca.pem");
        File trust = new File(tlsDir, TRUST_STORE);
        File trustedPem = new File(tlsDir, "ca.pem");
        File server = new File(tlsDir, "server.jks");
        File sansFile = new File(tlsDir, "server.sans");
        StringBuilder san = new StringBuilder();
        for (String h : hosts) {
            san.append(san.length() == 0 ? "" : ",").append("dns:").append(h);
        }
        san.append(",ip:127.0.0.1");
        String sans = san.toString();
        try (RandomAccessFile caLockFile = new RandomAccessFile(new File(caDir, ".lock"), "rw");
             FileLock caLock = caLockFile.getChannel().lock()) {
            if (!ca.exists() || !caPem.exists()) {
                delete(ca, caPem);
                keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=Stub Server Test CA", "-ext", "bc:c", "-keystore", ca.getPath(),
                        "-storetype", "JKS", "-storepass", PASS, "-keypass", PASS);
                keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", ca.getPath(), "-storepass", PASS,
                        "-file", caPem.getPath());
            }
            try (RandomAccessFile lockFile = new RandomAccessFile(new File(tlsDir, ".lock"), "rw");
                 FileLock ignored = lockFile.getChannel().lock()) {
                boolean sameCa = trust.exists() && trustedPem.exists()
                        && Arrays.equals(Files.readAllBytes(caPem.toPath()), Files.readAllBytes(trustedPem.toPath()));
                if (!sameCa) {
                    delete(trust, trustedPem, server, sansFile);
                    keytool("-importcert", "-noprompt", "-alias", "stubca", "-file", caPem.getPath(),
                            "-keystore", trust.getPath(), "-storetype", "JKS", "-storepass", PASS);
                    Files.copy(caPem.toPath(), trustedPem.toPath());
                }
                if (!server.exists() || !sansFile.exists()
                        || !sans.equals(new String(Files.readAllBytes(sansFile.toPath()), StandardCharsets.UTF_8))) {
                    delete(server);
                    File csr = new File(tlsDir, "server.csr");
                    File crt = new File(tlsDir, "server.pem");
                    keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                            "-dname", "CN=stub-server", "-keystore", server.getPath(), "-storetype", "JKS",
                            "-storepass", PASS, "-keypass", PASS);
                    keytool("-certreq", "-alias", "server", "-keystore", server.getPath(), "-storepass", PASS, "-file", csr.getPath());
                    keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", ca.getPath(), "-storepass", PASS,
                            "-infile", csr.getPath(), "-outfile", crt.getPath(), "-validity", "3650",
                            "-ext", "SAN=" + sans, "-ext", "ku:c=digitalSignature,keyEncipherment", "-ext", "eku=serverAuth");
                    keytool("-importcert", "-noprompt", "-alias", "ca", "-file", caPem.getPath(),
                            "-keystore", server.getPath(), "-storepass", PASS);
                    keytool("-importcert", "-noprompt", "-alias", "server", "-file", crt.getPath(),
                            "-keystore", server.getPath(), "-storepass", PASS);
                    Files.write(sansFile.toPath(), sans.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    private static void delete(File... files) {
        for (File f : files) {
            f.delete();
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + out);
        }
    }
}
