/*
 * Adapts Android system services and one private preferences file to the MobilePlatform interface
 * the client calls. That file holds the install id and plain values stored under a "data." prefix,
 * and it also backs the Secrets store. Keyboard and logout requests go to Game, and update
 * requests run the callback given at construction. Each service is looked up again on every call,
 * and a missing service yields -1, false or "none" instead of an error.
 */
package com.velnenia.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.client.mobile.MobilePlatform;

import java.util.UUID;

final class AndroidPlatform implements MobilePlatform {

    private final Context context;
    private final SharedPreferences prefs;
    private final Secrets secrets;
    private final Runnable update;

    AndroidPlatform(Context context, Runnable update) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold on to a short-lived Activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("velnenia", Context.MODE_PRIVATE);
        this.secrets = new Secrets(prefs);
        this.update = update;
    }

    @Override public String name() { return "android"; }

    /**
     * Synchronized so two first calls cannot each create and store a different id; apply() writes
     * to disk later, but the in-memory value is visible at once.
     */
    @Override
    public synchronized String installId() {
        String id = prefs.getString("installId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installId", id).apply();
        }
        return id;
    }

    @Override
    public void vibrate(int ms) {
        // Non-positive durations are dropped here because VibrationEffect.createOneShot rejects
        // them.
        if (ms <= 0) return;
        Vibrator v;
        // VibratorManager only exists from API 31; older versions ask for the Vibrator service
        // directly.
        if (Build.VERSION.SDK_INT >= 31) {
            VibratorManager vm = context.getSystemService(VibratorManager.class);
            v = vm == null ? null : vm.getDefaultVibrator();
        } else {
            v = context.getSystemService(Vibrator.class);
        }
        if (v != null && v.hasVibrator()) {
            v.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    @Override
    public void showKeyboard(boolean number) {
        KeyboardBridge k = Game.keyboard();
        if (k != null) k.show(number);
    }

    @Override
    public void hideKeyboard() {
        KeyboardBridge k = Game.keyboard();
        if (k != null) k.hide();
    }

    @Override
    public int batteryPercent() {
        BatteryManager bm = context.getSystemService(BatteryManager.class);
        // Gives -1 when the battery service is missing, otherwise the charge level as a
        // percentage.
        return bm == null ? -1 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    @Override
    public boolean charging() {
        BatteryManager bm = context.getSystemService(BatteryManager.class);
        return bm != null && bm.isCharging();
    }

    @Override
    public String network() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network net = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = net == null ? null : cm.getNetworkCapabilities(net);
        if (caps == null) return "none";
        // Ethernet is reported as "wifi"; a network with none of these three transports reports
        // "none", the same as no network.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "wifi";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "mobile";
        return "none";
    }

    /**
     * The "data." prefix keeps these keys apart from "installId" in the same preferences file.
     */
    @Override public String load(String key) { return prefs.getString("data." + key, null); }

    @Override
    public void save(String key, String value) {
        // A null value removes the entry, so a later load of that key returns null.
        if (value == null) prefs.edit().remove("data." + key).apply();
        else prefs.edit().putString("data." + key, value).apply();
    }

    @Override public String loadSecret(String key) { return secrets.load(key); }
    @Override public void saveSecret(String key, String value) { secrets.save(key, value); }
    @Override public void deleteSecret(String key) { secrets.delete(key); }

    @Override
    public void storeResumeToken(String token) {
        // The token is stored as the secret "resume", so loadSecret("resume") reads it back.
        saveSecret("resume", token);
    }

    @Override
    public void startUpdate() {
        update.run();
    }

    @Override
    public void loggedOut() {
        Game.loggedOut();
    }

    @Override
    public boolean notificationsBlocked() {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Counts as blocked only when the service exists and reports notifications off; a missing
        // service counts as not blocked.
        return nm != null && !nm.areNotificationsEnabled();
    }
}
