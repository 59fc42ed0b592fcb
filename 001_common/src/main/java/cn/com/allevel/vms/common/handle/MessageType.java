/*
 * Six message tags; BaseDataHandle uses TRACE for its timing records.
 */
package cn.com.allevel.vms.common.handle;

/**
 * 消息类型
 * 
 *
 */
public enum MessageType {
	INFO,
	WARN,
	DEBUG,
	ERROR,
	TRACE,
	RAW;
}
