/*
 * Callback contract that receives one TransferData to apply and returns nothing.
 */
package cn.com.allevel.vms.api.webinteraction;

import cn.com.allevel.vms.api.TransferData;

/**
 * WEB 向服务端推送缓存变更
 */
public interface IWebUpdate {

	void updateData(TransferData data);
}
