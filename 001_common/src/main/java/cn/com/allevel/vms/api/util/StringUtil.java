package cn.com.allevel.vms.api.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 左补齐：s 不足 width 位时在左边补 pad，如 ("5", "0", 2) 为 "05"
	 */
	public static String padding(String s, String pad, int width) {
		StringBuilder sb = new StringBuilder();
		// Nothing is added when s already has width chars or more, and s is never cut. A
		// multi-char pad is added once per missing char: ("5", "ab", 3) gives "abab5".
		for (int i = s.length(); i < width; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}
}
