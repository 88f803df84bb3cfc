/*
 * Keeps a local directory in step with a remote manifest that lists files by SHA-1, size and
 * relative path. sync retries run with a growing delay until it succeeds, or until a previously
 * completed copy is found. run fetches and parses the manifest and compares each entry with a
 * local path-to-hash index. It passes stale entries to download, which resumes partial files, and
 * finally writes the index and a completion marker holding the manifest version. The marker is
 * deleted before any download starts, and the index is saved every 50 entries, so an interrupted
 * run leaves ready() false but can skip the files it already finished.
 */
package com.velnenia.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mirrors the server's file cache into a local directory.
 * Reads the server manifest, fetches only files whose SHA-1 changed.
 */
final class CacheSync {
    static final String BASE = "https://play.files-host.example/cache/";

    /**
     * Receives user-facing status text and byte totals; etaSeconds is -1 when no estimate is
     * given.
     */
    interface Progress {
        void message(String text);

        void progress(long downloadedBytes, long totalBytes, long etaSeconds);
    }

    /**
     * One manifest line: sha1 is lowercased 40-character hex, size is the expected byte length,
     * and path is relative to root.
     */
    static final class Entry {
        final String sha1;
        final long size;
        final String path;

        Entry(String sha1, long size, String path) {
            this.sha1 = sha1;
            this.size = size;
            this.path = path;
        }
    }

    /**
     * Marker file whose content is the manifest's first line; it exists only after a sync has
     * fully finished.
     */
    private static final String COMPLETE = ".complete";
    /**
     * Index file with one "sha1 path" line for each entry that has been verified or downloaded.
     */
    private static final String INDEX = ".sha1-index";
    /**
     * Milliseconds, used for both connect and read timeouts.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Separates manifest fetch or parse failures from download failures, so that sync can show a
     * different retry message.
     */
    private static final class ManifestException extends IOException {
        ManifestException(Throwable cause) {
            super(cause);
        }
    }

    private final File root;
    private final Progress progress;

    CacheSync(File root, Progress progress) {
        this.root = root;
        this.progress = progress;
    }

    boolean ready() {
        return new File(root, COMPLETE).isFile();
    }

    /**
     * Blocks until run succeeds; on failure it returns at once if an older complete copy exists,
     * otherwise it waits 2, 4, 8, 16, then 30 seconds repeatedly between attempts.
     */
    void sync() throws InterruptedException {
        long delay = 2000L;
        for (;;) {
            String retryMessage;
            try {
                run();
                return;
            } catch (ManifestException e) {
                e.printStackTrace();
                if (ready()) {
                    return;
                }
                retryMessage = "Can't reach the game files. Check your internet.";
            } catch (Exception e) {
                e.printStackTrace();
                if (ready()) {
                    return;
                }
                retryMessage = "Download stopped. Check your internet.";
            }

            // Count down to the next attempt, then double the delay up to 30 s.
            long deadline = System.currentTimeMillis() + delay;
            // The seconds shown are rounded up, so 1500 ms remaining displays "2s"; each sleep is
            // at most one second, so the text refreshes every second.
            for (long remaining = delay; remaining > 0; remaining = deadline - System.currentTimeMillis()) {
                progress.message(retryMessage + " Retrying in " + ((remaining + 999) / 1000) + "s...");
                Thread.sleep(Math.min(1000L, remaining));
            }
            progress.message(retryMessage + " Retrying...");
            delay = Math.min(30000L, delay * 2);
        }
    }

    private void run() throws IOException {
        String done = completedVersion();
        String text;
        List<Entry> entries;
        try {
            // A null result means the server's version line equals the completed marker, so
            // nothing is checked or downloaded.
            text = manifestUnless(done);
            if (text == null) {
                return;
            }
            entries = parse(text);
        } catch (IOException | RuntimeException e) {
            throw new ManifestException(e);
        }
        // The manifest text always ends every line with '\n', so indexOf finds the end of the
        // version line.
        String version = text.substring(0, text.indexOf('\n')).trim();
        Map<String, String> known = readIndex();
        List<Entry> missing = new ArrayList<>();
        long total = 0;
        for (Entry entry : entries) {
            File file = file(entry.path);
            // A path missing from the index gives null, which never equals a hash, so unknown
            // files are always queued.
            if (!entry.sha1.equals(known.get(entry.path)) || !file.isFile()) {
                missing.add(entry);
                total += entry.size;
            }
        }

        if (missing.isEmpty()) {
            // Even with nothing to fetch, the marker is rewritten so that it records the new
            // version line.
            writeIndex(known);
            markComplete(version);
            return;
        }

        File marker = new File(root, COMPLETE);
        // Removing the marker first means that a crash mid-download makes completedVersion return
        // null, forcing a full check next time.
        if (marker.exists() && !marker.delete()) {
            throw new IOException("Cannot reset " + marker);
        }

        final long grandTotal = total;
        long started = System.currentTimeMillis();
        // Held in an array because the lambda below needs an effectively final reference; it
        // counts the declared sizes of finished entries.
        long[] received = {0};
        progress.progress(0, total, -1);

        int synced = 0;
        for (Entry entry : missing) {
            File file = file(entry.path);
            // A file already on disk with the right size and hash, for example after the index was
            // lost, is adopted without downloading.
            boolean valid = file.isFile() && file.length() == entry.size && entry.sha1.equals(sha1(file));
            if (!valid) {
                final long base = received[0];
                download(entry, file, bytes -> {
                    long complete = base + bytes;
                    // Bytes per millisecond times 1000 gives bytes per second: 5,000,000 bytes
                    // after 10,000 ms is 500,000 B/s, so with 20,000,000 total the ETA is
                    // 15,000,000 / 500,000 = 30 s.
                    double rate = complete * 1000.0 / Math.max(1, System.currentTimeMillis() - started);
                    long eta = rate > 0 ? (long) ((grandTotal - complete) / rate) : -1;
                    progress.progress(complete, grandTotal, eta);
                });
            }
            // Adds the declared size rather than the bytes transferred, so skipped files still
            // advance the bar.
            received[0] += entry.size;
            known.put(entry.path, entry.sha1);
            progress.progress(received[0], total, -1);
            // Saving the index every 50 entries bounds how much verified work an interruption can
            // lose.
            if (++synced % 50 == 0) {
                writeIndex(known);
            }
        }

        writeIndex(known);
        markComplete(version);
    }

    private void markComplete(String version) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(root, COMPLETE))) {
            out.write(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Returns the marker content only if it starts with "#v ", so an empty or foreign marker never
     * matches a manifest.
     */
    private String completedVersion() {
        File marker = new File(root, COMPLETE);
        if (!marker.isFile()) {
            return null;
        }
        try {
            String version = new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8).trim();
            return version.startsWith("#v ") ? version : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String manifestUnless(String completedVersion) throws IOException {
        // The timestamp query makes every request URL distinct.
        String url = BASE + "manifest.sha1?t=" + System.currentTimeMillis();
        HttpURLConnection connection = open(url);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String first = reader.readLine();
                if (first == null) {
                    throw new IOException("Empty cache manifest");
                }
                // Only the first line is read before comparing, so an unchanged version skips
                // reading the rest of the body.
                if (first.trim().equals(completedVersion)) {
                    return null;
                }
                StringBuilder text = new StringBuilder(first).append('\n');
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
                return text.toString();
            }
        } finally {
            connection.disconnect();
        }
    }

    private File file(String path) throws IOException {
        // Rejects empty, absolute, backslash, colon and ".." paths with an IOException, which
        // aborts the whole run.
        if (path.isEmpty() || path.startsWith("/") || path.contains("..")
                || path.contains("\\") || path.contains(":")) {
            throw new IOException("Bad path in manifest: " + path);
        }
        return new File(root, path);
    }

    /**
     * Receives the running byte count of the current file, including any resumed prefix.
     */
    private interface Bytes {
        void bytes(long downloaded);
    }

    /**
     * Streams into a ".part" sibling and renames it only after size and hash match; it makes two
     * attempts, the second normally starting from an empty part.
     */
    private void download(Entry entry, File file, Bytes counter) throws IOException {
        File part = new File(file.getPath() + ".part");
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        for (int attempt = 0; attempt < 2; attempt++) {
            long resume = part.isFile() ? part.length() : 0;
            // A part longer than the expected size cannot be a prefix, so it is discarded.
            if (resume > entry.size) {
                part.delete();
                resume = 0;
            }
            if (resume < entry.size) {
                HttpURLConnection connection = open(BASE + encode(entry.path));
                if (resume > 0) {
                    connection.setRequestProperty("Range", "bytes=" + resume + "-");
                }
                try {
                    int status = connection.getResponseCode();
                    // A server that ignores Range answers 200 with the full body; partial is then
                    // false, and the part is overwritten from byte zero instead of appended to.
                    boolean partial = status == 206 && resume > 0;
                    if (status != 200 && status != 206) {
                        throw new IOException("HTTP " + status + " for " + entry.path);
                    }
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part, partial)) {
                        long copied = partial ? resume : 0;
                        byte[] buffer = new byte[65536];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            copied += read;
                            counter.bytes(copied);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
            // Creates an empty part for zero-size entries, where no request is made, so that the
            // hash check and rename still run.
            if (!part.exists()) {
                new FileOutputStream(part).close();
            }
            if (part.length() == entry.size && entry.sha1.equals(sha1(part))) {
                // The target is deleted before renameTo, because File.renameTo may fail on some
                // platforms when the target exists.
                if (file.exists() && !file.delete()) {
                    throw new IOException("Cannot replace " + file);
                }
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot move " + part);
                }
                return;
            }
            // A mismatched part is deleted, so the next attempt downloads from the beginning.
            part.delete();
        }
        throw new IOException("Checksum failed for " + entry.path);
    }

    /**
     * Percent-encodes each path segment but keeps the slashes; URLEncoder writes spaces as '+',
     * which is replaced, so "a b/c.png" becomes "a%20b/c.png".
     */
    private static String encode(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (out.length() > 0) {
                out.append('/');
            }
            try {
                out.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("User-Agent", "VelneNiaAndroid");
        return connection;
    }

    /**
     * Reads a whole 200 response as UTF-8, ending each line with '\n' whatever line endings the
     * server used.
     */
    static String text(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            StringBuilder out = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            return out.toString();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Expects a "#v " version line, then "sha size path" lines; the path is everything after the
     * second space, so "ABC…(40 chars) 1234 maps/a b.png" yields a lowercased hash, 1234 and
     * "maps/a b.png". Blank lines and '#' lines are skipped.
     */
    static List<Entry> parse(String text) throws IOException {
        List<Entry> entries = new ArrayList<>();
        String[] lines = text.split("\n");
        if (lines.length == 0 || !lines[0].startsWith("#v ")) {
            throw new IOException("Bad cache manifest");
        }
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            int space2 = space < 0 ? -1 : line.indexOf(' ', space + 1);
            if (space2 < 0) {
                throw new IOException("Bad manifest line: " + line);
            }
            String sha = line.substring(0, space).toLowerCase();
            if (sha.length() != 40) {
                throw new IOException("Bad manifest hash: " + line);
            }
            entries.add(new Entry(sha, Long.parseLong(line.substring(space + 1, space2)), line.substring(space2 + 1)));
        }
        return entries;
    }

    static String sha1(File file) throws IOException {
        return hash("SHA-1", file);
    }

    static String hash(String algorithm, File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder out = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, so the 20-byte SHA-1 digest gives 40
                // characters comparable to manifest hashes.
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /**
     * If the index cannot be read, it returns an empty map, so every entry falls back to the
     * size-and-hash check in run.
     */
    private Map<String, String> readIndex() {
        Map<String, String> index = new HashMap<>();
        File file = new File(root, INDEX);
        if (!file.isFile()) {
            return index;
        }
        try {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int space = line.indexOf(' ');
                    if (space > 0) {
                        // Keyed by path with the hash as value; a later line for the same path
                        // replaces an earlier one.
                        index.put(line.substring(space + 1), line.substring(0, space));
                    }
                }
            }
        } catch (IOException ignored) {
            index.clear();
        }
        return index;
    }

    /**
     * Writes to a temporary file and then renames it, so a crash mid-write leaves the old index or
     * none, but not a truncated one.
     */
    private void writeIndex(Map<String, String> index) throws IOException {
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IOException("Cannot create " + root);
        }
        File temp = new File(root, INDEX + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : index.entrySet()) {
                text.append(entry.getValue()).append(' ').append(entry.getKey()).append('\n');
            }
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        File file = new File(root, INDEX);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + file);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }
}
