/*
 * Sits between the TCP component and the 809 business code. disassembly splits incoming bytes into
 * frames and queues each on the receive connect. accessDataHandle later unescapes a frame to read
 * its message ID, runs the matching business through the template, and sends any reply back by
 * connection key. Position reports become GPSInfo records. sendTerminalCommand records sent
 * commands in waitingCommands, and the 0x1501–0x1505 answer business matches them and stores the
 * results.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.api.distributeddata.GPSInfo;
import cn.com.allevel.vms.common.exception.NoTerminalException;
import com.cnpc.vms.coherence.entity.DCommandInfo;
import com.cnpc.vms.coherence.entity.DTerminalCommandResponse;
import cn.com.allevel.vms.common.messagebus.BusManager;
import cn.com.allevel.vms.common.messagebus.MessageConnect;
import cn.com.allevel.vms.common.protocols.IBusiness;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.common.AbstractProtocolHandler;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_ProcessTemplete;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1001;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1002;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1003;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1004;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1005;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1006;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1202;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1203;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1500;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1501;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1503;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1505;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 809 协议处理器：拆包后放入接收连结点，按业务数据类型调用对应业务并应答
 */
public class T809_ProtocolHandler extends AbstractProtocolHandler {
	private static Log log = LogFactory.getLog(T809_ProtocolHandler.class);

	private Properties props;
	/**
	 * Supplies the 0x5b/0x5d delimiters to the splitting code used in disassembly.
	 */
	private T809_Case frameCase = new T809_Case();
	private MessageConnect receiveConnect;
	/**
	 * Keyed by message ID. It is written only in the constructor and only read afterwards.
	 */
	private Map<Integer, IBusiness<?, ?>> businesses = new HashMap<Integer, IBusiness<?, ?>>();
	// 等待平台应答的指令，键为 车辆编号_业务数据类型（如 0x9501）
	private Map<String, DCommandInfo> waitingCommands = new ConcurrentHashMap<String, DCommandInfo>();
	// 未单独处理的消息：解析并记录日志，不应答
	private IBusiness<?, ?> logBusiness = new IBusiness<CommonMessageBody, CommonMessageBody>() {
		public IMessage<CommonMessageBody> doBuiness(IMessage<CommonMessageBody> receive, byte[] data,
				IMessage<CommonMessageBody> send, int lineState, Object... args) {
			log.info(args[0] + " " + Integer.toHexString((Integer) receive.getMessageID()) + " " + receive.getMessageBody());
			return null;
		}
	};

	public T809_ProtocolHandler(Properties props) {
		// The template is built from the encryptCodes property before props is stored, because
		// super must be the first call.
		super(new T809_ProcessTemplete(codes(props.getProperty("encryptCodes"))));
		this.props = props;
		businesses.put(0x1001, new IBusiness<T809_0x1001, T809_0x1002>() {
			// 主链路登录：用户名、密码与组件配置一致时成功(0)，用户名不符为 3，密码不符为 4
			public IMessage<T809_0x1002> doBuiness(IMessage<T809_0x1001> receive, byte[] data,
					IMessage<T809_0x1002> send, int lineState, Object... args) {
				T809_0x1001 login = receive.getMessageBody();
				// The user ID is checked first, so a wrong ID gives 3 whatever the password. Only
				// the received password is trimmed: "pw  " matches a configured "pw" and gives 0.
				byte result = String.valueOf(login.getUserID()).equals(T809_ProtocolHandler.this.props.getProperty("userId"))
						? (T809_ProtocolHandler.this.props.getProperty("password").equals(login.getPASSWORD().trim()) ? (byte) 0 : 4)
						: 3;
				send.getMessageBody().setRESUL(result);
				// Each login gets the next value of atomicCounter as its verify code.
				send.getMessageBody().setVERIFY_CODE(atomicCounter.incrementAndGet());
				log.info(args[0] + " login " + login.getUserID() + " result " + result);
				return send;
			}
		});
		businesses.put(0x1003, new IBusiness<T809_0x1003, T809_0x1004>() {
			public IMessage<T809_0x1004> doBuiness(IMessage<T809_0x1003> receive, byte[] data,
					IMessage<T809_0x1004> send, int lineState, Object... args) {
				log.info(args[0] + " logout " + receive.getMessageBody().getUSERID());
				// Replies with the prepared 0x1004 body as the template built it.
				return send;
			}
		});
		businesses.put(0x1005, new IBusiness<T809_0x1005, T809_0x1006>() {
			public IMessage<T809_0x1006> doBuiness(IMessage<T809_0x1005> receive, byte[] data,
					IMessage<T809_0x1006> send, int lineState, Object... args) {
				// Replies with the prepared 0x1006 body unchanged; no field of the request is
				// read.
				return send;
			}
		});
		businesses.put(0x1202, new IBusiness<T809_0x1202, CommonMessageBody>() {
			// 实时上传车辆定位信息，不应答
			public IMessage<CommonMessageBody> doBuiness(IMessage<T809_0x1202> receive, byte[] data,
					IMessage<CommonMessageBody> send, int lineState, Object... args) {
				processPosition(receive.getMessageBody(), (String) args[0]);
				return null;
			}
		});
		businesses.put(0x1203, new IBusiness<T809_0x1203, CommonMessageBody>() {
			// 车辆定位信息自动补报：按收到的顺序逐个定位点与 0x1202 一样处理，不应答
			public IMessage<CommonMessageBody> doBuiness(IMessage<T809_0x1203> receive, byte[] data,
					IMessage<CommonMessageBody> send, int lineState, Object... args) {
				T809_0x1203 body = receive.getMessageBody();
				// Index i selects one point across all per-field lists. Each list must have at
				// least getGnss_CNT() entries, or get(i) throws.
				for (int i = 0; i < body.getGnss_CNT(); i++) {
					T809_0x1202 point = new T809_0x1202();
					point.setVEHICLE_NO(body.getVEHICLE_NO());
					point.setDate((byte[]) body.getDate().get(i));
					point.setTime((byte[]) body.getTime().get(i));
					// The batch body keeps raw bytes per field, so each is converted to the number
					// type the single-point body uses. This lets processPosition handle both
					// bodies the same way.
					point.setLon(BytesUtil.parseBytesToInt((byte[]) body.getLon().get(i)));
					point.setLat(BytesUtil.parseBytesToInt((byte[]) body.getLat().get(i)));
					point.setVec1(BytesUtil.parseBytesToShort((byte[]) body.getVec1().get(i)));
					point.setVec2(BytesUtil.parseBytesToShort((byte[]) body.getVec2().get(i)));
					point.setVec3(BytesUtil.parseBytesToInt((byte[]) body.getVec3().get(i)));
					point.setDirection(BytesUtil.parseBytesToShort((byte[]) body.getDirection().get(i)));
					point.setAltitude(BytesUtil.parseBytesToShort((byte[]) body.getAltitude().get(i)));
					point.setState(BytesUtil.parseBytesToInt((byte[]) body.getState().get(i)));
					point.setAlarm(BytesUtil.parseBytesToInt((byte[]) body.getAlarm().get(i)));
					// An unknown plate only skips this point; the remaining points are still
					// processed.
					processPosition(point, (String) args[0]);
				}
				return null;
			}
		});
		// 平台对 0x9501~0x9505 指令的应答 0x1501~0x1505：写该车同类指令的应答并取消其超时；无等待的指令时只记录日志
		IBusiness<T809_0x1500, CommonMessageBody> answer = new IBusiness<T809_0x1500, CommonMessageBody>() {
			public IMessage<CommonMessageBody> doBuiness(IMessage<T809_0x1500> receive, byte[] data,
					IMessage<CommonMessageBody> send, int lineState, Object... args) {
				T809_0x1500 body = receive.getMessageBody();
				log.info(args[0] + " " + Integer.toHexString((Integer) receive.getMessageID()) + " " + body);
				DCommandInfo command;
				try {
					// The answer type plus 0x8000 gives the command type, e.g. 0x1501 (5377) +
					// 32768 = 38145 = 0x9501. The key then reads "vid_38145", matching what
					// sendTerminalCommand stored from the Integer messageID.
					command = waitingCommands.remove(getVechileIDByTerminalID(body.getVEHICLE_NO().trim()) + "_" + (body.getDATA_TYPE() + 0x8000));
				} catch (NoTerminalException e) {
					// An unknown plate is treated like no waiting command, so only the log line
					// above remains.
					command = null;
				}
				if (command != null) {
					DTerminalCommandResponse response = new DTerminalCommandResponse();
					response.setSeqID(command.getSeqID());
					response.setVid(command.getVehicleId());
					response.setCmdID(command.getCmdID());
					// Only bodies of these three classes carry a result byte; any other answer
					// body records 0.
					response.setResult(body instanceof T809_0x1501 ? ((T809_0x1501) body).getResult()
							: body instanceof T809_0x1503 ? ((T809_0x1503) body).getResult()
							: body instanceof T809_0x1505 ? ((T809_0x1505) body).getResult() : 0);
					response.setContent(body.toString());
					putCommandResponseCache(String.valueOf(command.getSeqID()), response);
					// Uses the same vehicleId_seqID key that sendTerminalCommand passed to
					// putSendTerminalCommand.
					deleteGuavaCache(command.getVehicleId() + "_" + command.getSeqID());
				}
				return null;
			}
		};
		// One instance serves all five types because it keeps no per-type state.
		for (int type = 0x1501; type <= 0x1505; type++) {
			businesses.put(type, answer);
		}
	}

	/**
	 * 定位信息：车牌号查车辆编号，转成 GPSInfo 交给 doProcessGPSInfo；车牌未知时记录日志并跳过
	 */
	private void processPosition(T809_0x1202 body, String key) {
		GPSInfo gpsInfo = new GPSInfo();
		try {
			// trim also strips NUL and control characters, so a padded fixed-width plate still
			// matches.
			gpsInfo.setVehicleID(getVechileIDByTerminalID(body.getVEHICLE_NO().trim()));
		} catch (NoTerminalException e) {
			log.warn(key + " " + e.getMessage());
			return;
		}
		byte[] date = body.getDate();
		byte[] time = body.getTime();
		Calendar gTime = Calendar.getInstance();
		gTime.clear();
		// date holds day, month and a big-endian two-byte year; time holds hour, minute and
		// second. The month is 1-based, hence the -1, and clear() leaves milliseconds at zero.
		gTime.set(((date[2] & 0xff) << 8) | (date[3] & 0xff), date[1] - 1, date[0], time[0], time[1], time[2]);
		gpsInfo.setgTime(gTime.getTime());
		// Coordinates arrive in millionths of a degree, e.g. 116093963 → 116.093963.
		gpsInfo.setLon(body.getLon() / 1e6);
		gpsInfo.setLat(body.getLat() / 1e6);
		gpsInfo.setSpeed(body.getVec1());
		gpsInfo.setDriveSpeed(body.getVec2());
		gpsInfo.setMileage(body.getVec3());
		gpsInfo.setDirection(body.getDirection());
		gpsInfo.setAlt(body.getAltitude());
		gpsInfo.setStatus(body.getState());
		// Masked to unsigned, so an alarm word of 0x80000000 becomes 2147483648 rather than a
		// negative long.
		gpsInfo.setAlarmTag(body.getAlarm() & 0xffffffffL);
		gpsInfo.setVelstaType("T809");
		doProcessGPSInfo(gpsInfo, key);
	}

	/**
	 * Takes the first three comma-separated integers, e.g. " 1, 2 ,3" → {1, 2, 3}. Extra parts are
	 * ignored. Fewer than three throw ArrayIndexOutOfBoundsException, and a missing property
	 * throws NullPointerException.
	 */
	private static int[] codes(String codes) {
		String[] parts = codes.split(",");
		return new int[] { Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()) };
	}

	@Override
	public void init(BusManager busManager) {
		super.init(busManager);
		// disassembly sends every frame through this connect, named by the receiveConnect
		// property.
		receiveConnect = busManager.getMessageConnect(props.getProperty("receiveConnect"));
	}

	/**
	 * 按 809 头尾标识拆包，每个完整报文放入接收连结点
	 */
	@Override
	protected void disassembly(Map<String, Object> map) {
		for (Map<String, Object> frame : frameCase.disassembly(map, "T809", (String) map.get("key"))) {
			try {
				// An interruption while queuing is logged, and the remaining frames are still
				// sent.
				receiveConnect.sendMessage(frame);
			} catch (InterruptedException e) {
				log.warn("", e);
			}
		}
	}

	/**
	 * 下发指令：map 含 vid，messageID（如 0x9501，所指 0x9xxx 消息体）及 params（"字段名=值"，按消息体的 set 方法填写）；
	 * 带 commandInfo（DCommandInfo）的指令登记应答超时并等待平台的 0x15xx 应答；无 messageID 的查询指令由位置缓存应答
	 */
	@Override
	public boolean sendTerminalCommand(Map<String, Object> map) {
		DCommandInfo commandInfo = (DCommandInfo) map.get("commandInfo");
		try {
			if (commandInfo != null) {
				// The timeout entry is registered before anything is sent. The key vehicleId_seqID
				// is the one the answer path deletes.
				putSendTerminalCommand(commandInfo.getVehicleId() + "_" + commandInfo.getSeqID(), commandInfo);
				if (map.get("messageID") == null) {
					getGPSTerminalInfo(commandInfo);
					// Returns before any message is built, so nothing is written to a connection.
					return true;
				}
				// Stored before the send, so an answer that arrives at once still finds the
				// command.
				waitingCommands.put(commandInfo.getVehicleId() + "_" + map.get("messageID"), commandInfo);
			}
			// messageID selects the body class in T809_CommandPackage. Any exception from building
			// or sending is logged and makes this return false.
			map.put("data", templete.doSendTerminalProcess((String[]) map.get("params"), new T809_CommandPackage(), map.get("messageID")));
			sendCommandDataByVid(map);
			return true;
		} catch (Exception e) {
			log.warn("send command failed: " + map, e);
			return false;
		}
	}

	@Override
	public boolean accessDataHandle(Map<String, Object> map) {
		byte[] data = (byte[]) map.get("data");
		try {
			@SuppressWarnings("rawtypes")
			IBusiness business = businesses.get(templete.getMessageID(T809_Util.reverseEscapeData(data)));
			@SuppressWarnings("unchecked")
			byte[] reply = templete.doAccessProcess(data, business == null ? logBusiness : business, map.get("key"));
			// A reply goes to the same connection key the frame came in on.
			if (reply != null) {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("key", map.get("key"));
				result.put("data", reply);
				sendCommandDataBySK(result);
			}
			return true;
		} catch (Exception e) {
			log.warn(map.get("key"), e);
			return false;
		}
	}
}
