package com.velnenia.android.emul;

import com.client.engine.task.Clock;
import com.velnenia.android.emul.java.awt.Component;
import com.velnenia.android.emul.java.awt.image.BufferedImage;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shim's single point of contact with the Android host. Frames are
 * handed to {@link Services#frame(int[], int, int)} as ints.
 */
public final class Host
{
	/** Set once a frame has been completed through {@link #frameDone}. */
	public static volatile boolean looping;

	/** The screen surface is gone: {@link #present} is a no-op. */
	public static volatile boolean hold;

	/**
	 * Backgrounded: {@link #present} is a no-op and the frame clock drops
	 * to a slow rate.
	 */
	public static volatile boolean background;

	/**
	 * One daemon worker: posted tasks run one at a time in submission order, and the thread does
	 * not keep the JVM alive.
	 */
	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(runnable ->
	{
		Thread thread = new Thread(runnable, "AWT-EventQueue-0");
		thread.setDaemon(true);
		return thread;
	});

	public static volatile java.io.File tempDir;

	/**
	 * Starts at 1×1, so screen() and present() never see null before the first resize.
	 */
	private static volatile BufferedImage screen = new BufferedImage(1, 1, 1);

	private static volatile Services services;
	private static volatile Component root;

	/** Frame rate cap, clamped to 5–60 by the frame clock. */
	public static volatile int fpsLimit = 30;

	/** Wires the host into the process. */
	public static void install(Services made)
	{
		services = made;
	}

	/** The frame task's pacing clock. */
	public static Clock clock()
	{
		return new FrameClock();
	}

	/** Sets the buffer's position and returns the buffer itself. */
	public static ByteBuffer position(ByteBuffer buffer, int index)
	{
		buffer.position(index);
		return buffer;
	}

	private Host()
	{
	}

	/** Records the created component-tree root for compositing. */
	public static void setRoot(Component created)
	{
		root = created;
	}

	public static Component root()
	{
		return root;
	}

	public static BufferedImage screen()
	{
		return screen;
	}

	/** Recreates the compositing surface at the host view's size. */
	public static synchronized void resize(int width, int height)
	{
		BufferedImage current = screen;
		// A non-positive or unchanged size keeps the current image and its pixels.
		if (width <= 0 || height <= 0 || (current.getWidth() == width && current.getHeight() == height)) return;
		screen = new BufferedImage(width, height, 1);
	}

	/**
	 * Queues runnable work onto the single "AWT-EventQueue-0" replacement.
	 * Exceptions are printed rather than propagated.
	 */
	public static void post(Runnable runnable)
	{
		EVENTS.execute(() ->
		{
			try
			{
				runnable.run();
			}
			catch (Throwable thrown)
			{
				thrown.printStackTrace();
			}
		});
	}

	/** Marks the loop as running and presents the frame immediately. */
	public static void frameDone()
	{
		looping = true;
		present();
	}

	/**
	 * Presents the composited screen: hands the pixels to
	 * {@link Services#frame} (re-read on every call — {@code resize} may swap
	 * the image).
	 */
	public static void present()
	{
		// Each field is read once, so the pixels, width and height come from one image even if
		// resize runs concurrently.
		Services host = services;
		if (host == null || background || hold) return;
		BufferedImage current = screen;
		host.frame(current.pixels(), current.getWidth(), current.getHeight());
	}

	/** Routes a link to the platform's URL opener. */
	public static void openUrl(String url)
	{
		Services host = services;
		if (host != null) host.openUrl(url);
	}

	/** Routes text to the platform's clipboard. */
	public static void setClipboard(String text)
	{
		Services host = services;
		if (host != null) host.setClipboard(text);
	}

	/**
	 * The view this shim renders into.
	 */
	public interface Services
	{
		/** Hand one composited frame. */
		void frame(int[] pixels, int width, int height);

		/** Open {@code url} in the platform's default handler. */
		void openUrl(String url);

		/** Put {@code text} on the system clipboard. */
		void setClipboard(String text);
	}
}
