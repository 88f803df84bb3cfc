package com.velnenia.android.shim;

import java.io.File;

/**
 * The shim's view of the game cache directory. Boot points it at the bundled cache first and
 * at the synced cache once that is complete.
 */
public final class RuneLite
{
	private static volatile File cacheDir;

	private RuneLite()
	{
	}

	public static void setCacheDir(File dir)
	{
		cacheDir = dir;
	}
}
