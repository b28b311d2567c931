package org.cysadex.util.template;

import java.util.HashMap;

/**
 * Replaces each left tag + keyword + right tag in a text with the keyword's value, e.g. "$HOST$"
 * with the value of HOST. Unknown keywords stay as they are.
 */
public class KeywordMapper {

	private String leftTag = null;

	private String rightTag = null;

	private HashMap mappings = new HashMap();

	public void setLeftTag(String tag) {
		leftTag = tag;
	}

	public void setRightTag(String tag) {
		rightTag = tag;
	}

	public void setMapping(String keyword, String value) {
		mappings.put(keyword, value);
	}

	/**
	 * The value of a keyword, or null when it has none.
	 */
	protected String lookup(String keyword) {
		return (String) mappings.get(keyword);
	}

	public String replace(String text) {
		StringBuffer sb = new StringBuffer();
		int from = 0, left, right;
		// Both tags must be set. The right tag is sought only after the left one, so "%A%-%B%"
		// with A mapped to x and B unknown gives "x-%B%".
		while (-1 != (left = text.indexOf(leftTag, from))
				&& -1 != (right = text.indexOf(rightTag, left + leftTag.length()))) {
			String value = lookup(text.substring(left + leftTag.length(), right));
			if (null == value) {
				// An unknown keyword keeps its left tag; its right tag may open the next one.
				sb.append(text, from, right);
				from = right;
			} else {
				sb.append(text, from, left).append(value);
				from = right + rightTag.length();
			}
		}
		// Appends the rest after the last match, or the whole text when no tag pair was found.
		return sb.append(text.substring(from)).toString();
	}
}
