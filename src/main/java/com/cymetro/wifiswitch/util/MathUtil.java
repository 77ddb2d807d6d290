package com.cymetro.wifiswitch.util;

import java.util.Random;

public final class MathUtil {

	private static final Random random = new Random();

	/** A random int in [min, max], both included. */
	public static int randomRange(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}
}
