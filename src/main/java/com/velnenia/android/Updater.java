/*
 * Checks a properties manifest for a newer Android release, downloads its APK into the cache while
 * reporting progress, verifies the pinned SHA-256, and commits the file to a platform install
 * session. check() must run first, because start() installs whatever release the last successful
 * check stored. start() runs the work on one background thread, guarded by the running flag. The
 * session field holds the live install session id, or -1 when there is none. installResult() and
 * recheck() compare against that id and report through the stored listener, so results from
 * abandoned sessions are dropped.
 */
package com.velnenia.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Self-update: read the release manifest, fetch the new APK raw, verify its
 * pinned SHA-256, and install it.
 */
final class Updater
{
	static final String MANIFEST = "https://cdn.example/downloads/android-manifest.properties";

	/** A version code (major × 100 + minor) as release text. */
	static String name(int code)
	{
		// The last two digits are the minor part, so 12003 becomes "120.3" and 12000 becomes just
		// "120".
		int minor = code % 100;
		return (code / 100) + (minor == 0 ? "" : "." + minor);
	}

	/** A listener of install flow steps. */
	interface Progress
	{
		void message(String status);

		void progress(long doneBytes, long totalBytes, long etaSeconds);

		void installing(String status);
	}

	/** A checked release, ready to download and install. */
	static final class Release
	{
		final int app;
		final String url;
		final String sha256;

		Release(int app, String url, String sha256)
		{
			this.app = app;
			this.url = url;
			this.sha256 = sha256;
		}
	}

	private final Context context;
	private final AtomicBoolean running = new AtomicBoolean();
	private volatile Release release;
	private volatile Progress listener;
	private volatile int session = -1;

	Updater(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/** Report the installer's result to the flow the session belongs to. */
	void installResult(int sessionId, int status)
	{
		// Drops results from sessions that were abandoned or replaced, and those that name no session.
		if (sessionId < 0 || sessionId != session) return;
		// Status 0 (success) and -1 (pending user action) need no message; 3 is the platform's
		// aborted status, which means the user cancelled.
		if (status == 0 || status == -1) return;
		String message = status == 3
			? "Install cancelled. Tap Update to try again."
			: "Install failed. Tap Update to try again.";
		failed(message);
	}

	/** The user returned without confirming; stop saying "installing". */
	void recheck()
	{
		int id = session;
		if (id < 0) return;
		try
		{
			// A null info means the session no longer exists, which is treated as cancelled. An
			// existing session is left open, so a later result can still arrive.
			Object info = context.getPackageManager().getPackageInstaller().getSessionInfo(id);
			if(info == null) failed("Install cancelled. Tap Update to try again.");
			else
			{
				Progress progress = listener;
				if(progress != null) progress.message("Install not finished. Tap Update to try again.");
			}
		}
		catch (RuntimeException e)
		{
			failed("Install failed. Tap Update to try again.");
		}
	}

	/** Surface a failed or cancelled install. */
	private void failed(String message)
	{
		// Clearing the id first makes any later result for this session fall out of
		// installResult's guard.
		session = -1;
		Progress current = listener;
		if (current != null) current.message(message);
	}

	/** The Android release, or {@code null} on any failure. */
	Release check()
	{
		try
		{
			Properties manifest = new Properties();
			// The millisecond timestamp query makes each check request a distinct URL, so a cached
			// copy of the manifest is not served.
			manifest.load(new StringReader(CacheSync.text(MANIFEST + "?t=" + System.currentTimeMillis())));
			int version = Integer.parseInt(manifest.getProperty("version", "0").trim());
			int app = appCode(manifest.getProperty("app", ""), version);
			String url = manifest.getProperty("url", "").trim();
			String hash = manifest.getProperty("sha256", "").trim().toLowerCase();
			// A release is accepted only if it is newer than 119 / 11900, has an https URL and has
			// a 64-character hash, which is the length of a hex SHA-256. Example: version 119 with
			// app 11901 passes.
			if(!(app > 11900 || version > 119) || !url.startsWith("https://") || hash.length() != 64)
				return null;
			// The release is stored for start(); a failed check leaves the previous one in place.
			return release = new Release(app, url, hash);
		}
		catch (IOException | RuntimeException e)
		{
			return null;
		}
	}

	/** The exact app code when present, else version × 100. */
	private static int appCode(String text, int version)
	{
		try
		{
			int code = Integer.parseInt(text.trim());
			// The exact code is kept only if its major part matches version. Example: "12003" with
			// version 120 stays 12003, while "13001" falls back to 12000.
			if(code / 100 == version) return code;
		}
		catch (NumberFormatException ignored) { }
		return version * 100;
	}

	/** Install the last release {@link #check checked}, reporting steps via {@code listener}. */
	void start(Progress progress)
	{
		// A second call while an install thread runs returns without doing anything.
		if (!running.compareAndSet(false, true)) return;
		// Abandoning the previous session resets the id, so its late result is ignored.
		abandonOpenSession();
		listener = progress;
		Game.workStarted();
		new Thread(() ->
		{
			try { install(progress); }
			finally { running.set(false); Game.workDone(); }
		}, "Update").start();
	}

	private void abandonOpenSession()
	{
		int id = session;
		session = -1;
		if(id < 0) return;
		try { context.getPackageManager().getPackageInstaller().abandonSession(id); }
		catch (RuntimeException ignored) { }
	}

	private void install(Progress progress)
	{
		Release release = this.release;
		if (release == null) return;
		// Without the install permission, this opens the per-app settings page and stops; the user
		// must start again afterwards.
		if(!context.getPackageManager().canRequestPackageInstalls())
		{
			progress.message("Allow installs from VelneNia, then tap Update now.");
			Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
				Uri.parse("package:" + context.getPackageName()));
			Activity activity = Game.activity();
			try {
				// Starting an activity from the application context requires
				// FLAG_ACTIVITY_NEW_TASK, so the live activity is used when there is one.
				if(activity != null && !activity.isFinishing()) activity.startActivity(settings);
				else context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch(RuntimeException ignored) {
				progress.message("Allow installs for VelneNia in Android settings.");
			}
			return;
		}
		try
		{
			File apk = download(release, progress);
			progress.installing("Confirm the install when Android asks.");
			installApk(apk);
		}
		catch (IOException | RuntimeException e)
		{
			// A failed download or session leaves no live session id behind.
			session = -1;
			progress.message("Update failed: " + e.getMessage());
		}
	}

	/** Fetch the APK raw to the cache, reusing an existing copy only after
	 * its bytes verify. */
	private File download(Release release, Progress progress) throws IOException
	{
		// The file name is keyed by app code, so a cached APK from another release is never
		// reused.
		File apk = new File(context.getCacheDir(), "update-" + release.app + ".apk");
		if (apk.isFile() && release.sha256.equals(CacheSync.hash("SHA-256", apk))) return apk;

		// Total 0 and eta -1 signal an indeterminate start before the connection answers.
		progress.progress(0, 0, -1);
		HttpURLConnection connection = CacheSync.open(release.url);
		try
		{
			if(connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
			long total = connection.getContentLengthLong();
			long started = System.currentTimeMillis();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk))
			{
				byte[] buffer = new byte[65536];
				long moved = 0;
				for(int read; (read = in.read(buffer)) > 0;)
				{
					out.write(buffer, 0, read);
					moved += read;
					// This is the rate in bytes per second; the elapsed time is at least 1 ms to
					// avoid dividing by zero. Example: 2,000,000 of 10,000,000 bytes after 1000 ms
					// gives 2,000,000 B/s and an eta of 4 s.
					double rate = moved * 1000.0 / Math.max(1, System.currentTimeMillis() - started);
					long eta = rate > 0 && total > 0 ? (long) ((total - moved) / rate) : -1;
					// The total is raised to at least the bytes moved, because the content length
					// may be -1 or understated.
					progress.progress(moved, Math.max(total, moved), eta);
				}
			}
		}
		finally
		{
			connection.disconnect();
		}
		// A mismatching file is deleted so the next attempt downloads it again instead of reusing
		// it.
		if(!release.sha256.equals(CacheSync.hash("SHA-256", apk)))
		{
			apk.delete();
			throw new IOException("the download is damaged");
		}
		return apk;
	}

	/**
	 * Hand the APK to the platform installer through a session; the result
	 * is delivered to {@link InstallReceiver}.
	 */
	private void installApk(File apk) throws IOException
	{
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params =
			new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		// Naming this package restricts the session to updating this app.
		params.setAppPackageName(context.getPackageName());
		int id = installer.createSession(params);
		PackageInstaller.Session session = installer.openSession(id);
		try
		{
			try (InputStream in = new FileInputStream(apk);
				 OutputStream out = session.openWrite("velnenia.apk", 0, apk.length()))
			{
				byte[] buffer = new byte[65536];
				for(int read; (read = in.read(buffer)) > 0;) out.write(buffer, 0, read);
				session.fsync(out);
			}
			Intent done = new Intent(context, InstallReceiver.class);
			// The session id is the request code, giving each session its own PendingIntent.
			// FLAG_MUTABLE lets the installer fill in the status extras.
			PendingIntent status = PendingIntent.getBroadcast(context, id, done,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			// The id is recorded before commit so a result that arrives quickly already matches
			// installResult's check.
			this.session = id;
			session.commit(status.getIntentSender());
		}
		catch (IOException | RuntimeException e)
		{
			// The partly written session is discarded; the rethrown error reaches install(), which
			// reports it.
			session.abandon();
			throw e;
		}
		finally
		{
			session.close();
		}
	}
}
