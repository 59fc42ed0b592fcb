/*
 * Exports an RMI object whose serverStop call stops the MainServer it was built with and then ends
 * the JVM; ShutDownServer binds it and ShutDownClient invokes it.
 */
package cn.com.allevel.vms.common.shutdown;

import cn.com.allevel.vms.common.MainServer;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServerStopImpl extends UnicastRemoteObject implements IServerStop,
		Serializable {

	/**
	 * 序列ID
	 */
	private static final long serialVersionUID = 2468141695957511646L;
	/** 定义日志输出端 */
	static Log log = LogFactory.getLog(ServerStopImpl.class);
	/**
	 * Static, so every instance acts on the server passed to the most recently built one.
	 */
	private static MainServer server = null;

	public ServerStopImpl(MainServer serverTmp)	throws RemoteException {
		super();
		server = serverTmp;
	}

	/*
	 * 调用接口(non-Javadoc)
	 *
	 * @see cn.com.allevel.vms.common.shutdown.IServerStop#serverStop()
	 */
	@Override
	public boolean serverStop() {
		log.debug("调用stop方法");
		// With a server set, the JVM exits with status 0 whether or not stop() throws; false comes
		// back only when none was set.
		if(server != null){
			try{
				server.stop();
				System.exit(0);
			}catch(Exception ex){
				System.exit(0);
			}
			return true;
		} else {
			return false;
		}
	}

}
