/*
 * Deterministic string transforms whose random choices come from a RandomGenerator seeded with
 * weightedSum of the text and of its reverse, so the same input always gives the same output.
 */
package com.qualera.gen;

public class StringScrambler {

	/**
	 * Adds each character code times its 1-based position: "AB" gives 65*1 + 66*2 = 197.
	 */
	public static int weightedSum(String text) {
		int sum = 0;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			sum += text.charAt(i) * (i + 1);
		}
		return sum;
	}

	public static String joinStrings(String[] chars) {
		String joined = "";
		int len = chars.length;

		for (int i = 0; i < len; i++) {
			joined += chars[i];
		}

		return joined;
	}

	// flips "0" characters to "1" (and anything else to "0") at positions picked by a generator seeded from the text
	public static String scrambleText(String text) {
		String newString = "";

		char[] keyChars = text.toCharArray();
		// reverseChars works in place, so keyChars is reversed and text is not.
		reverseChars(keyChars);
		String keyString = new String(keyChars);

		RandomGenerator rand = new RandomGenerator(weightedSum(text), weightedSum(keyString));
		int len = text.length();

		for (int i = 0; i < len; i++) {
			int r = rand.nextIntInRange(0, 2);
			String c = text.substring(i, i + 1);

			if (r == 0) {
				newString += c;
			} else {
				if (c.equals("0")) {
					newString += "1";
				} else {
					newString += "0";
				}
			}
		}

		return newString;
	}

	/**
	 * Reverses in place and returns the same array; for "abc" indices 0 and 2 swap to give "cba",
	 * and an empty array comes back untouched.
	 */
	public static char[] reverseChars(char[] chars) {
		int len = chars.length;

		if (len == 1) {
			return chars;
		}

		int stop = len / 2;
		for (int i = 0; i < stop; i++) {
			char temp = chars[i];
			chars[i] = chars[len - i - 1];
			chars[len - i - 1] = temp;
		}
		return chars;
	}

	// shuffles the characters with a generator seeded from the text
	public static String unscrambleText(String text) {
		char[] keyChars = text.toCharArray();
		reverseChars(keyChars);
		String keyString = new String(keyChars);

		RandomGenerator rand = new RandomGenerator(weightedSum(text), weightedSum(keyString));
		int len = text.length();

		String[] chars = splitToChars(text);

		for (int i = 0; i < len; i++) {
			// Swaps position i with a position the generator draws for the range i to len.
			int r = rand.nextIntInRange(i, len);
			if (i != r) {
				String c = chars[i];

				//swap the characters at i and r
				chars[i] = chars[r];
				chars[r] = c;
			}
		}

		return joinStrings(chars);
	}

	public static String[] splitToChars(String text) {
		int len = text.length();
		String[] chars = new String[len];
		for (int i = 0; i < len; i++) {
			chars[i] = text.substring(i, i + 1);
		}
		return chars;
	}
}
