/*
 * Checked exception that carries only a message string and adds no further behavior to Exception.
 */
package cn.com.allevel.vms.common.exception;

/**根据VIN获取不到车机ID时的异常
 * 
 *
 */
public class VehicleOffLineException extends Exception{

	private static final long serialVersionUID = 4419658380446222626L;
	public VehicleOffLineException(String msg){
		super(msg);
	}

}
