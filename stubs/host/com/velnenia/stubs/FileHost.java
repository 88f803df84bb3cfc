/*
 * Stands in for the two HTTPS hosts the app downloads from: the update host cdn.example
 * (Updater.MANIFEST and the APK that it names) and the cache host play.files-host.example
 * (CacheSync.BASE). stubs/hosts points both names here; one server on port 443 answers for both,
 * with a self-signed certificate made by keytool that is also the JVM's trust store.
 * /cache/ serves the bundled cache src/main/assets/bootstrap/ and a manifest.sha1 made from it
 * at start; /downloads/ serves a folder whose update manifest names no newer release until
 * release() puts one there (with its APK, whole or damaged). Both honour "Range: bytes=N-".
 */
package com.velnenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FileHost {

    static final String PASSWORD = "stubpass";
    /** The release that release() serves: 120, one above the app's 119. */
    static final int APP = 12000;

    private static HttpsServer server;
    private static Path cache;
    private static Path downloads;
    private static byte[] manifest;

    private FileHost() {
    }

    /** Starts the server once per JVM; later calls only put back "no newer release". */
    public static synchronized void start() throws Exception {
        if (server == null) {
            Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore", "target/stubs/tls.p12"));
            System.setProperty("javax.net.ssl.trustStore", store.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            if (!Files.isRegularFile(store))
                keytool(store);
            cache = Paths.get("src/main/assets/bootstrap").toAbsolutePath();
            downloads = Files.createDirectories(store.toAbsolutePath().getParent().resolve("downloads"));
            manifest = manifest(cache).getBytes(StandardCharsets.UTF_8);

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD.toCharArray());
            // The JDK's own TLS, whatever providers the test sandbox puts first.
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS reads its EC groups once per JVM from the first provider that offers
            // them; Robolectric puts Conscrypt first, which fails on some, so it is set aside.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            tls.createSSLEngine();
            if (conscrypt != null)
                Security.insertProviderAt(conscrypt, 1);
            server = HttpsServer.create(new InetSocketAddress(443), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> {
                try {
                    serve(exchange);
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                } finally {
                    exchange.close();
                }
            });
            server.start();
        }
        Files.write(downloads.resolve("android-manifest.properties"),
                "version=119\napp=11900\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves release 120: an update manifest naming an APK of 3 MiB of fixed bytes and their
     * SHA-256. With damaged, the APK served differs from those bytes, so its digest is wrong.
     */
    public static synchronized void release(boolean damaged) throws Exception {
        byte[] apk = new byte[3 << 20];
        new Random(APP).nextBytes(apk);
        String name = "velnenia-" + APP + ".apk";
        String sha = hex("SHA-256", apk);
        if (damaged)
            apk[apk.length / 2] ^= 1;
        Files.write(downloads.resolve(name), apk);
        Files.write(downloads.resolve("android-manifest.properties"), ("version=" + APP / 100
                + "\napp=" + APP + "\nurl=https://cdn.example/downloads/" + name + "\nsha256=" + sha
                + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void keytool(Path store) throws Exception {
        Files.createDirectories(store.toAbsolutePath().getParent());
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=cdn.example", "-ext", "SAN=dns:cdn.example,dns:play.files-host.example",
                "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD)
                .inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed for " + store);
    }

    /**
     * CacheSync's format: "#v VERSION", then "SHA1 SIZE PATH" per file. The version is a digest
     * of the lines, so any change to the folder is a new version. Dot files are left out.
     */
    static String manifest(Path root) throws Exception {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile)
                    .filter(f -> !f.getFileName().toString().startsWith("."))
                    .sorted().collect(Collectors.toList());
        }
        StringBuilder lines = new StringBuilder();
        for (Path f : files)
            lines.append(hex("SHA-1", Files.readAllBytes(f))).append(' ').append(Files.size(f)).append(' ')
                    .append(root.relativize(f).toString().replace('\\', '/')).append('\n');
        String text = lines.toString();
        return "#v " + hex("SHA-1", text.getBytes(StandardCharsets.UTF_8)).substring(0, 12) + '\n' + text;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/cache/manifest.sha1")) {
            body = manifest;
        } else {
            Path root = path.startsWith("/cache/") ? cache : path.startsWith("/downloads/") ? downloads : null;
            Path file = root == null ? null : root.resolve(path.substring(path.indexOf('/', 1) + 1)).normalize();
            if (file != null && file.startsWith(root) && Files.isRegularFile(file))
                body = Files.readAllBytes(file);
        }
        int status = body == null ? 404 : 200;
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (body != null && range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            status = from < body.length ? 206 : 416;
            if (status == 206)
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        // The cache's files are many, so only its misses are printed.
        if (status >= 400 || !path.startsWith("/cache/"))
            System.out.println("[files] " + exchange.getRequestMethod() + " " + path
                    + (range != null ? " " + range : "") + " -> " + status);
        int length = status == 200 || status == 206 ? body.length - from : 0;
        exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0)
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, length);
            }
    }

    static String hex(String algorithm, byte[] data) throws IOException {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data))
                out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
