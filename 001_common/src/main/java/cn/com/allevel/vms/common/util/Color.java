/*
 * Maps one color code string to another: "3"→"2", "2"→"1", "4"→"3", "1"→"4", and anything else,
 * null included, to "2".
 */
package cn.com.allevel.vms.common.util;

public class Color {
	
	/**
	 * 转换颜色值
	 * @param color
	 * @return
	 */
	public static String conColor(String color) {
		if("3".equals(color))
			return"2";
		else if("2".equals(color))
			return "1";
		else if("4".equals(color))
			return "3";
		else if("1".equals(color))
			return "4";
		else 
			return "2";
	}

}
