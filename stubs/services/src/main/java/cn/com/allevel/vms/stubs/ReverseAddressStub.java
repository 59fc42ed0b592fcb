/*
 * Stand-in for the reverse address server: the address of a position is the nearest city of
 * CityAddressUtil (../config/reverseaddress/component/addressInfo.xml).
 */
package cn.com.allevel.vms.stubs;

import cn.com.allevel.vms.api.reverseaddress.IReverseAddressService;
import cn.com.allevel.vms.common.util.CityAddressUtil;

public class ReverseAddressStub implements IReverseAddressService {
	private CityAddressUtil cities = new CityAddressUtil();

	public String reverseAddress(double lon, double lat) {
		return cities.findCityName(lon, lat);
	}
}
