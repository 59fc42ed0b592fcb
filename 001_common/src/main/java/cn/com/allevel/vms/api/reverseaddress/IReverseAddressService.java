package cn.com.allevel.vms.api.reverseaddress;

/**
 * 逆地址解析服务
 */
public interface IReverseAddressService {

	/**
	 * 按原始经纬度返回地址
	 */
	String reverseAddress(double lon, double lat);
}
