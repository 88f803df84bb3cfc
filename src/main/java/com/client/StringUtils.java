package com.client;

import java.util.Locale;

public final class StringUtils {

	private StringUtils() {}

	/** The amount with a comma between each group of three digits, e.g. 1245000 gives 1,245,000. */
	public static String insertCommas(long amount) {
		return String.format(Locale.ROOT, "%,d", amount);
	}
}
