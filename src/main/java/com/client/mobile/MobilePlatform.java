package com.client.mobile;

/**
 * The services of the device the mobile client runs on: storage, keyboard,
 * vibration, status and the app's session hooks.
 */
public interface MobilePlatform {

    /** "android" or "web". */
    String name();

    /** A stable id of this install. */
    String installId();

    /** Vibrates for ms milliseconds; ms <= 0 does nothing. */
    void vibrate(int ms);

    void showKeyboard(boolean number);

    void hideKeyboard();

    /** Battery charge in percent, -1 when unknown. */
    int batteryPercent();

    boolean charging();

    /** "wifi", "mobile" or "none". */
    String network();

    /** A stored value, null when absent. */
    String load(String key);

    /** Stores a value; null removes the key. */
    void save(String key, String value);

    String loadSecret(String key);

    void saveSecret(String key, String value);

    void deleteSecret(String key);

    /** Keeps the session token that lets a dropped session resume. */
    void storeResumeToken(String token);

    /** Starts the app's own update. */
    void startUpdate();

    /** Nobody is logged in any more. */
    void loggedOut();

    boolean notificationsBlocked();
}
