/*
 * Stand-in for the 809 forwarding server: keeps and logs the last forwarded position of each
 * vehicle from the "plate;color;<RealGPSTo809Util text>" params of its T_Command.
 */
package cn.com.allevel.vms.stubs;

import cn.com.allevel.vms.api.dataforward.IDataForwardService;
import cn.com.allevel.vms.api.dataforward.T_Command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataForwardStub implements IDataForwardService {
	private static Log log = LogFactory.getLog(DataForwardStub.class);
	/** 车辆编号 -> 最后转发的字段：车牌;颜色;加密标识;ddMMyyyy;HHmmss;经度×10^6;纬度×10^6;速度;... */
	public Map<Integer, String[]> last = new ConcurrentHashMap<Integer, String[]>();

	public void sendTerminalCommand(T_Command command) {
		String[] p = command.getParams().split(";");
		last.put(command.getVid(), p);
		log.info("forwarded " + command.getVid() + " " + p[0] + " color " + p[1] + " at " + p[3] + " " + p[4]
				+ " lon " + Long.parseLong(p[5]) / 1e6 + " lat " + Long.parseLong(p[6]) / 1e6 + " speed " + p[7]);
	}
}
