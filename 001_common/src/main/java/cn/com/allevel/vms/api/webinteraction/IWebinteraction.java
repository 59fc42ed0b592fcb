package cn.com.allevel.vms.api.webinteraction;

import cn.com.allevel.vms.api.TransferData;

/**
 * 与 WEB 的缓存交互服务
 */
public interface IWebinteraction {

	/**
	 * 按 topic 和 key 从 WEB 取数据，返回 SynData（值在 data 中），没有时返回 null
	 */
	TransferData pullFromWebToServer(SynData data);

	/**
	 * 把数据推送到 WEB
	 */
	void pushFromServerToWeb(SynData data);
}
