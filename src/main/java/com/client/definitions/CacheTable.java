package com.client.definitions;

import com.client.sign.Signlink;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One table of the cache, {@code <cache>/defs/<name>.txt}: one entry a line, the id and then
 * tab-separated {@code key=value} fields. Lists are comma-separated; an empty item of a text list
 * is null. Lines starting with # are comments. A missing file is an empty table.
 */
public final class CacheTable {

    private CacheTable() {
    }

    public static Map<Integer, Map<String, String>> load(String name) {
        Map<Integer, Map<String, String>> rows = new HashMap<>();
        File file = new File(Signlink.getCacheDirectory() + "defs/" + name + ".txt");
        if (!file.isFile()) {
            return rows;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i < fields.length; i++) {
                    int eq = fields[i].indexOf('=');
                    row.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
                }
                rows.put(Integer.parseInt(fields[0]), row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rows;
    }

    public static int num(Map<String, String> row, String key, int otherwise) {
        String value = row.get(key);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    public static boolean flag(Map<String, String> row, String key, boolean otherwise) {
        String value = row.get(key);
        return value == null ? otherwise : value.equals("1");
    }

    /** The numbers of a list, or null when the key is absent. */
    public static int[] nums(Map<String, String> row, String key) {
        String value = row.get(key);
        return value == null ? null : value.isEmpty() ? new int[0]
            : Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /** A text list of at least five slots (empty items are null), or null when the key is absent. */
    public static String[] words(Map<String, String> row, String key) {
        String value = row.get(key);
        if (value == null) {
            return null;
        }
        String[] split = value.split(",", -1);
        String[] items = Arrays.copyOf(split, Math.max(5, split.length));
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i] == null || items[i].isEmpty() ? null : items[i];
        }
        return items;
    }
}
