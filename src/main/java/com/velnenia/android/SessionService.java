package com.velnenia.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.velnenia.app.R;

/**
 * Foreground service that keeps the process alive while the game is open, and shows one
 * notification with Open and Log out actions.
 */
public final class SessionService extends Service {

  static final String ACTION_LOGOUT = "com.velnenia.app.LOGOUT";

  private static final String CHANNEL = "session";
  private static final int ID = 1;

  /** The resting notification text. */
  static final String OPEN = "VelneNia is open";

  private static SessionService running;

  /** The current notification text. */
  private static String text = OPEN;

  /**
   * Foreground-service starts requested but not yet answered by onStartCommand. A stop() while a
   * start is still unanswered is deferred through stopWanted and carried out by onStartCommand.
   */
  private static int pending;
  private static boolean stopWanted;

  /** Starts the service in the foreground, counting the start as pending. */
  static synchronized void start(Context context) {
    try {
      context.startForegroundService(new Intent(context, SessionService.class));
    } catch (RuntimeException refused) {
      // startForegroundService can be refused (a background-start restriction); the error is
      // swallowed so the caller does not crash.
      return;
    }
    // Counted only when the platform accepted the start, so that onStartCommand is sure to answer
    // it.
    pending++;
    // A newer start overrides any stop deferred earlier.
    stopWanted = false;
  }

  /** Tears the service down now, or later when a start is still pending. */
  static void stop(Context context) {
    synchronized (SessionService.class) {
      // The stop waits so onStartCommand still runs and calls startForeground, as the platform
      // expects after startForegroundService.
      if (pending > 0) {
        stopWanted = true;
        return;
      }
      stopWanted = false;
    }
    // Called outside the lock; the platform call does not need the counters.
    context.stopService(new Intent(context, SessionService.class));
  }

  private static synchronized boolean started(boolean becameForeground, boolean logout) {
    // A logout tap does not come from start(), so it leaves the pending count alone.
    if (!logout && pending > 0) pending--;
    // Example: start, start, stop leaves pending 2 and stopWanted true. The first answer leaves 1
    // and keeps running; the second reaches 0 and stops.
    if (pending > 0) return true; // a later start is still pending: obey it
    if (becameForeground && !stopWanted) return true;
    // Cleared, so the next start-stop cycle begins fresh.
    stopWanted = false;
    return false;
  }

  static void update(String text) {
    // A null text throws here. Identical text skips reposting the notification.
    if (text.equals(SessionService.text)) return;
    SessionService.text = text;
    SessionService service = running;
    // Only a live service can repost; otherwise the stored text is used when the service next
    // builds its notification.
    if (service != null) service.getSystemService(NotificationManager.class).notify(ID, service.notification());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    running = this;
  }

  @Override
  public void onDestroy() {
    if (running == this) running = null;
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Promotion happens on every start, logout taps included, before deciding whether to stop. A
    // refused promotion counts as not in the foreground.
    boolean foreground = foreground();
    boolean logout = intent != null && ACTION_LOGOUT.equals(intent.getAction());

    if (!started(foreground, logout)) {
      stopSelf();
      return START_NOT_STICKY;
    }
    // Handled only after started() has confirmed the service stays running.
    if (logout) Game.notificationLogout(this);
    // Never recreate the service after the process is killed.
    return START_NOT_STICKY;
  }

  /** Promotes this service to the foreground; false when the platform refuses the start. */
  private boolean foreground() {
    try {
      // Android 14+ wants the foreground service type passed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        startForeground(ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
      } else {
        startForeground(ID, notification());
      }
      return true;
    } catch (RuntimeException refused) {
      // startForeground can be refused (a background-start restriction).
      return false;
    }
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    // Lets the game end the session when the task is swiped away.
    Game.taskRemoved(this);
  }

  private Notification notification() {
    NotificationManager nm = getSystemService(NotificationManager.class);
    // Creating a channel that already exists leaves it unchanged, so this can run on every build.
    nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Game session", NotificationManager.IMPORTANCE_LOW));

    // The tap brings the existing screen forward.
    PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    // The logout is delivered to this service (onStartCommand) through an explicit Intent.
    PendingIntent logout = PendingIntent.getService(this, 1, new Intent(this, SessionService.class).setAction(ACTION_LOGOUT), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    return new Notification.Builder(this, CHANNEL)
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle("VelneNia")
      .setContentText(text)
      .setContentIntent(open)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .addAction(new Notification.Action.Builder(null, "Open", open).build())
      .addAction(new Notification.Action.Builder(null, "Log out", logout).build())
      .build();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
