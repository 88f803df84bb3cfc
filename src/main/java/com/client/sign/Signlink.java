package com.client.sign;

/** Where the client's cache lives on this device. */
public final class Signlink {

    private Signlink() {
    }

    /** The cache directory, ending with a separator (set at boot as velnenia.cacheDir). */
    public static String getCacheDirectory() {
        return System.getProperty("velnenia.cacheDir");
    }
}
