/*
 * Two-way codec between raw protocol bytes and IMessage objects. Each kind of check, escape,
 * lookup, unpack or pack failure has its own checked exception.
 */
package cn.com.allevel.vms.common.protocols;

import cn.com.allevel.vms.common.exception.ProtocolCheckExeption;
import cn.com.allevel.vms.common.exception.ProtocolEscapeExeption;
import cn.com.allevel.vms.common.exception.ProtocolPackException;
import cn.com.allevel.vms.common.exception.ProtocolProcessNotFoundException;
import cn.com.allevel.vms.common.exception.ProtocolUnpackException;

public interface IProtocolAnalysis {
	
	
	/**
	 * AbstractProcessTemplete stops and returns null when this returns null.
	 */
	public IMessage<?> unpack(byte[] bytes) throws ProtocolCheckExeption, ProtocolEscapeExeption, ProtocolProcessNotFoundException, ProtocolUnpackException;
	
	public <B extends IMessageBody> byte[] pack(IMessage<B> message) throws ProtocolProcessNotFoundException, ProtocolPackException;
}
