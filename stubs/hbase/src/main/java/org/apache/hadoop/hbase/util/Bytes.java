/* Stand-in for the HBase client's Bytes: in-memory, called members only. */
package org.apache.hadoop.hbase.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Bytes {
	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** 大端 4 字节 */
	public static byte[] toBytes(int i) {
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	/** doubleToRawLongBits 的大端 8 字节 */
	public static byte[] toBytes(double d) {
		return ByteBuffer.allocate(8).putDouble(d).array();
	}

	/** 按无符号字节逐个比较，前缀较小 */
	public static int compareTo(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
		for (int i = 0; i < aLength && i < bLength; i++) {
			int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
			if (d != 0) {
				return d;
			}
		}
		return aLength - bLength;
	}
}
