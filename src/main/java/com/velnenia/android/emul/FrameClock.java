package com.velnenia.android.emul;

import com.client.engine.task.Clock;

final class FrameClock extends Clock
{
	/** Frame rate while backgrounded. */
	private static final int BACKGROUND_FPS = 5;

	private long lastTimeNano = System.nanoTime();
	private long nextFrameNano = System.nanoTime();

	@Override
	public void mark()
	{
		lastTimeNano = System.nanoTime();
	}

	@Override
	public int wait(int cycleMs, int maxticks)
	{
		// Backgrounded means 5 fps (200 ms). Otherwise fpsLimit is clamped to 5–60, so 30 gives
		// 33,333,333 ns.
		long frameNano = 1_000_000_000L / (Host.background ? BACKGROUND_FPS : Math.max(5, Math.min(60, Host.fpsLimit)));
		long nowNano = System.nanoTime();
		// At least 1 ms even when late, so the thread always yields.
		long sleepNano = Math.max(1_000_000, nextFrameNano - nowNano);
		try
		{
			Thread.sleep(sleepNano / 1_000_000, (int) (sleepNano % 1_000_000));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		nowNano = System.nanoTime();
		// Chase steady cadence without trying to replay every missed frame.
		nextFrameNano = Math.max(nextFrameNano + frameNano, nowNano);

		long cycleNano = cycleMs * 1_000_000L;
		int ticks = 0;
		// Example: cycleMs 20 with lastTimeNano 50 ms behind gives three ticks. Never more than
		// ten.
		while (ticks < 10)
		{
			// At least one tick is always returned; after that, only catch up
			// while cycles are still due.
			if (ticks >= 1 && lastTimeNano >= nowNano) break;
			ticks++;
			lastTimeNano += cycleNano;
		}
		// A backlog beyond ten cycles is dropped, not carried over.
		if (lastTimeNano < nowNano) lastTimeNano = nowNano;
		return ticks;
	}
}
