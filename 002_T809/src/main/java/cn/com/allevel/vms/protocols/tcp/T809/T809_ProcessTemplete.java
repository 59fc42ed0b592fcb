/*
 * Configures the shared process template for T809 traffic. It supplies a T809_ProtocolAnalysis,
 * creates empty T809 headers, stamps outgoing and reply headers with sequence numbers, and
 * resolves message IDs from raw bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.IMessageHeader;
import cn.com.allevel.vms.common.protocols.IPackage;
import cn.com.allevel.vms.common.protocols.common.AbstractProcessTemplete;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.util.concurrent.atomic.AtomicInteger;

public class T809_ProcessTemplete extends AbstractProcessTemplete {
	/**
	 * One counter per template feeds both send and reply headers, so their serial numbers share a
	 * single increasing sequence that starts at 1.
	 */
	private AtomicInteger counter = new AtomicInteger();
	int[] codes;
	public T809_ProcessTemplete() {
		super(new T809_ProtocolAnalysis());
	}

	/**
	 * The same codes go to the analyzer and are kept for message-ID lookup.
	 */
	public T809_ProcessTemplete(int[] codes) {
		super(new T809_ProtocolAnalysis(codes));
		this.codes = codes;
	}

	protected void setSendHeader(IMessageHeader sendHeader, Object... args) {
		((T809_MessageHeader) sendHeader).setSn(counter.incrementAndGet());
		
	}

	protected IMessageHeader getMessageHeader(Object data) {
		return new T809_MessageHeader();
	}

	protected void setReturnHeader(IMessageHeader header, IMessageHeader returnHeader, Object... args) {
		((T809_MessageHeader) returnHeader).setSn(counter.incrementAndGet());
	}
	
	@Override
	public <M extends IMessageBody> byte[]  doSendTerminalProcess(String[] params, IPackage<M> pack,Object... args){
		return super.doSendTerminalProcess(params,pack,args);
	}

	public Object getMessageID(byte[] data) {
		return T809_Util.getMessageID(data,codes);
	}
}
