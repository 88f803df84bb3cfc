package com.velnenia.android;

/**
 * The client's hooks into the Android layer: each finished frame goes to the presenter through
 * {@link Game#clientFrame()}.
 */
public final class AndroidCallbacks
{
	/** Called by the client after each frame has been copied to the host's screen. */
	public void frame()
	{
		Game.clientFrame();
	}

	/** Events for plug-ins (such as a menu entry added); no plug-ins run on Android. */
	public void post(Object event)
	{
	}
}
