package cn.com.allevel.vms.common.util;

/**
 * 字节转 BCD 码字符串
 */
public class ByteUtil {

	/**
	 * 每个字节按两位 BCD（十六进制数字）输出
	 */
	public static String bytes2BCDStr(byte[] bytes) {
		// Two lowercase hex digits per byte: {0x12, 0x34} gives "1234".
		return BytesUtil.bytesToHexString(bytes);
	}
}
