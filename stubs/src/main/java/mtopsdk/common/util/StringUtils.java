// Stand-in for the MTOP client's string helpers.
package mtopsdk.common.util;

public class StringUtils {
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
