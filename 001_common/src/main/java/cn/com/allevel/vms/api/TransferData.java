/*
 * Serializable base for transfer objects that holds only a string id, which subclasses such as
 * SynData inherit.
 */
package cn.com.allevel.vms.api;

import java.io.Serializable;

/**
 * Dubbo 调用的传输数据基类，id 用于回调路由
 */
public class TransferData implements Serializable {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
