/*
 * Produces a random string of the given length, where each character is an uppercase letter,
 * lowercase letter or digit with equal odds.
 */
package org.landanor.framework.util;

import java.util.Random;

/**
 * provider some random data sample
 *
 */
public class StringUtils {

	@SuppressWarnings("unused")
	public static String letterSample(int length) {
		// Seeded from the clock, so calls in the same millisecond pick the same sequence of
		// categories; the letters themselves come from Math.random.
		Random random = new Random(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < length; index ++) {
			int number = random.nextInt(3);
			switch (number) {
			case 0:
				// Rounding 65 to 90 covers 'A' to 'Z', with the two end letters drawn half as
				// often.
				sb.append(String.valueOf((char) Math.round(Math.random() * 25 + 65)));
				break;
			case 1:
				sb.append(String.valueOf((char) Math.round(Math.random() * 25 + 97)));
				break;
			case 2:sb.append(String.valueOf(new Random().nextInt(10)));
			break;
			default:
				break;
			}
		}
		return sb.toString();
	}

}
