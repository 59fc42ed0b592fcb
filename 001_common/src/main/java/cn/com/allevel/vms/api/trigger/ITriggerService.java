package cn.com.allevel.vms.api.trigger;

/**
 * 触发服务
 */
public interface ITriggerService {

	/**
	 * 车辆里程计算
	 */
	double computeDayMileAge(String vid, double mileage);

	/**
	 * 首次上报异常，异常类型信息收集
	 */
	void putTerminalExceptionProcessHandlerCache(String key, String[] datas);
}
