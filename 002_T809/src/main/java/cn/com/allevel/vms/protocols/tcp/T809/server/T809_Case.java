/*
 * Supplies the shared frame splitter with the 809 delimiters. doCase accepts data whose first byte
 * equals the head byte, and getCover returns that same head byte.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.protocols.common.CommonCase;

/**
 * 809 报文拆包：头标识 0x5b，尾标识 0x5d
 */
public class T809_Case extends CommonCase {

	@Override
	public boolean doCase(Object data) {
		return ((byte[]) data)[0] == getDataHead(null);
	}

	@Override
	public byte getCover(byte[] data) {
		return getDataHead(data);
	}

	@Override
	public byte getDataEnd(byte[] data) {
		return 0x5d;
	}

	@Override
	public byte getDataHead(byte[] data) {
		return 0x5b;
	}
}
