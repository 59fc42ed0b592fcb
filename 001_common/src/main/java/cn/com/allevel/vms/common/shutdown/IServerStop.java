package cn.com.allevel.vms.common.shutdown;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *
 * 远程调用类接口;
 *
 *
 */
public interface IServerStop extends Remote {
	/**
	 * 服务接口
	 *
	 * @return boolean
	 * @throws RemoteException
	 *
	 */
	public boolean serverStop() throws RemoteException;

}
