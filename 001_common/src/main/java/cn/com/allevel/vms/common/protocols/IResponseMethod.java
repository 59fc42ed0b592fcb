package cn.com.allevel.vms.common.protocols;

import java.util.Map;

public interface IResponseMethod {

	/**
	 * Receives a result map from an asynchronous call.
	 */
	public void response(Map<String,Object> result);

}
