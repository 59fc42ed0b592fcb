/*
 * Serializable sync message that extends TransferData with a topic, an untyped key, an untyped
 * payload and a type string. IWebinteraction uses it both for pulling values and for pushing them.
 */
package cn.com.allevel.vms.api.webinteraction;

import cn.com.allevel.vms.api.TransferData;

/**
 * 与 WEB 同步的缓存数据：topic 为缓存名，type 为 UPDATE/INSERT/DELETE
 */
public class SynData extends TransferData {
	/**
	 * Key and data are plain Object, so the values they hold at runtime must themselves be
	 * serializable for this message to serialize.
	 */
	private Object key;
	private String topic;
	private Object data;
	private String type;

	public Object getKey() {
		return key;
	}

	public void setKey(Object key) {
		this.key = key;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
