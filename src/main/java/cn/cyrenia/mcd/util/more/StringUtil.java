/*
 * Treats null and whitespace-only strings alike as empty.
 */
package cn.cyrenia.mcd.util.more;

public class StringUtil {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}
}
