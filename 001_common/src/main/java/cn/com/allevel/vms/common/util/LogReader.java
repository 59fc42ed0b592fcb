package cn.com.allevel.vms.common.util;

/**
 * 日志读取接口
 *
 */
public interface LogReader {
	
	/**
	 * 日志读取函数
	 * @param key 标识
	 * @param id 名称或id
	 */
	public void logReader(byte [] key, String id);

}
