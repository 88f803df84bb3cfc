package com.client;

/** Divisions for the z-buffer's fixed-point set-up, done in doubles so wide triangles cannot overflow an int. */
public final class WideMath {

	private WideMath() {}

	/** The value without its fraction, rounded toward zero: -2.7 gives -2. */
	public static double truncate(double value) {
		return value < 0 ? Math.ceil(value) : Math.floor(value);
	}

	/** {@code num / den} rounded toward zero, held to the int range. */
	public static int quotient(double num, double den) {
		return (int) (num / den);
	}
}
