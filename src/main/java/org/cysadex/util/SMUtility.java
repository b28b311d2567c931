package org.cysadex.util;

import java.util.StringTokenizer;

/**
 * String utilities.
 */
public class SMUtility {

	/**
	 * Splits the text at any of the delimiter characters.
	 * 
	 * @param returnDelimiters
	 *            if the delimiters are returned as tokens too.
	 */
	public static String[] splitByToken(String text, String delimiters,
			boolean returnDelimiters) {
		StringTokenizer st = new StringTokenizer(text, delimiters,
				returnDelimiters);
		// Counting first sizes the array exactly. With returnDelimiters false, "a,,b" split at ","
		// gives {"a", "b"}, never an empty token.
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}
}
