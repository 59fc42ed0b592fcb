/*
 * Named unbounded FIFO queue. sendMessage adds without waiting, and receiveMessage blocks until a
 * message is available.
 */
package cn.com.allevel.vms.common.messagebus;

import java.util.concurrent.LinkedTransferQueue;

public class MessageConnect {
	String connectName = "Defalut";
	LinkedTransferQueue linkq =  new LinkedTransferQueue();
	public MessageConnect( String connectName){
		this.connectName =	connectName;
	}
	public String  getConnectName(){
		return this.connectName;
	}
	public void  sendMessage(Object message)throws InterruptedException{
		// offer on this unbounded queue never waits for space; a null message throws
		// NullPointerException.
		linkq.offer(message);
	}
	public Object  receiveMessage() throws InterruptedException{
		return linkq.take();
	}
	
	public int  getMessageSize(){
		return linkq.size();		
	}
}
