package org.landanor.framework.util;

import java.util.Random;

/**
 * provider some random data sample
 *
 */
public class StringUtils {

	@SuppressWarnings("unused")
	public static String letterSample(int length) {
		Random random = new Random(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < length; index ++) {
			int number = random.nextInt(3);
			switch (number) {
			case 0:
				long result = Math.round(Math.random() * 25 + 65);
				sb.append(String.valueOf((char) result));
				break;
			case 1:
				long result_01 = Math.round(Math.random() * 25 + 97);
				sb.append(String.valueOf((char) result_01));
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
