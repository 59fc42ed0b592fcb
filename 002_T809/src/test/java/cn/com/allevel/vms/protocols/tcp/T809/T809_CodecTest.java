package cn.com.allevel.vms.protocols.tcp.T809;

import static org.junit.Assert.*;

import cn.com.allevel.vms.common.protocols.IBusiness;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IPackage;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.*;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 809 编解码往返测试：每种可组包的消息组包后再解包，比较字段
 */
public class T809_CodecTest {

	static final long T = 1263085674000L;
	static final byte[] DATE = { 28, 8, 7, (byte) 0xdf }, TIME = { 10, 14, 0 };
	static final String PLATE = "冀JE3810";
	static final int[] CODES = { 11111111, 22222222, 33333333 };

	/** 按属性名调用 setter；有车牌的消息体先填默认车牌和颜色 */
	static CommonMessageBody b(CommonMessageBody body, Object... kv) throws Exception {
		if (find(body, "setVEHICLE_NO") != null) {
			find(body, "setVEHICLE_NO").invoke(body, PLATE);
			find(body, "setVEHICLE_COLOR").invoke(body, (byte) 2);
		}
		for (int i = 0; i < kv.length; i += 2) {
			find(body, "set" + kv[i]).invoke(body, kv[i + 1]);
		}
		return body;
	}

	static Method find(Object o, String name) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}

	static CommonMessageBody pos(CommonMessageBody body, Object... kv) throws Exception {
		b(body, "Excrypt", (byte) 0, "Date", DATE, "Time", TIME, "Lon", 116093963, "Lat", 38672378, "Vec1", (short) 60,
				"Vec2", (short) 58, "Direction", (short) 90, "Altitude", (short) 30, "State", 3, "Alarm", 1);
		return b(body, kv);
	}

	static byte[] pack(T809_ProtocolAnalysis a, CommonMessageBody body, int encryptKey) {
		T809_MessageHeader h = new T809_MessageHeader();
		h.setMessageID(body.getMessageID());
		h.setSn(7);
		h.setGnsscentrid(10000003);
		h.setEncryptFlag((byte) (encryptKey == 0 ? 0 : 1));
		h.setEncryptKey(encryptKey);
		return a.pack(new CommonMessage<CommonMessageBody>(body.getMessageID(), h, body));
	}

	static Object n(Object o) {
		return o instanceof String ? ((String) o).replaceAll("\u0000+$", "") : o instanceof byte[] ? Arrays.toString((byte[]) o) : o;
	}

	/** 解包并比较：同类、每个 getter 相同（定长字段补的 0 去掉），DATA_TYPE/DATA_LENGTH/DATA 与报文一致 */
	static Object check(T809_ProtocolAnalysis a, CommonMessageBody src, byte[] frame) throws Exception {
		byte[] raw = T809_Util.reverseEscapeData(frame);
		IMessage<?> m = a.unpack(frame);
		Object d = m.getMessageBody();
		String id = Integer.toHexString((Integer) src.getMessageID());
		assertEquals(id, src.getClass(), d.getClass());
		assertEquals(id + " length", raw.length, ((T809_MessageHeader) m.getMessageHeader()).getLength());
		assertEquals(id + " centre", 10000003, ((T809_MessageHeader) m.getMessageHeader()).getGnsscentrid());
		for (Method g : src.getClass().getMethods()) {
			String k = g.getName();
			if (k.startsWith("get") && g.getParameterTypes().length == 0 && !k.matches("getClass|getDATA.*|getGPSInfo")
					&& !(src instanceof T809_0x1203 && g.getReturnType() == List.class)) {
				assertEquals(id + " " + k, n(g.invoke(src)), n(g.invoke(d)));
			}
		}
		if (find(d, "setDATA_TYPE") != null) {
			int len = raw.length - 26 - (find(d, "setVEHICLE_NO") != null ? 28 : 6);
			assertEquals(id + " DATA_TYPE", src.getMessageID(), ((Number) d.getClass().getMethod("getDATA_TYPE").invoke(d)).intValue() & 0xffff);
			assertEquals(id + " DATA_LENGTH", len, d.getClass().getMethod("getDATA_LENGTH").invoke(d));
			byte[] data = (byte[]) d.getClass().getMethod("getDATA").invoke(d);
			assertTrue(id + " DATA", data == null || data.length == len);
		}
		return d;
	}

	static final String[][] ROWS = { { PLATE, "2", "0", "28082015", "101400", "116093963", "38672378", "60", "58", "12345", "90", "30", "3", "1" },
			{ PLATE, "2", "1", "28082015", "101400", "116093999", "38672399", "61", "59", "12346", "91", "31", "3", "0" } };

	@Test
	public void everyPackableTypeRoundTrips() throws Exception {
		T809_0x1203 gps = new T809_0x1203();
		gps.setGPSInfo(Arrays.asList(ROWS));
		gps.setGnss_CNT(ROWS.length);
		byte[] ten = "0123456789".getBytes();
		// 每种可组包的类型一例；0x1203 在表后单独比较（解出的是原始字节列表）
		CommonMessageBody[] cases = {
				b(new T809_0x1001(), "UserID", 10000000, "PASSWORD", "10000000", "DOWN_LINK_IP", "203.79.0.12", "DOWN_LINK_PORT", (short) 1134),
				b(new T809_0x1002(), "RESUL", (byte) 0, "VERIFY_CODE", 0x01020304),
				b(new T809_0x1003(), "USERID", 10000000, "PASSWORD", "10000000"),
				b(new T809_0x1004()), b(new T809_0x1005()), b(new T809_0x1006()),
				b(new T809_0x1007(), "ERROR_CODE", (byte) 1), b(new T809_0x1008(), "REASON_CODE", (byte) 2),
				b(new T809_0x1201(), "Plateform_Id", "12345678901".getBytes(), "Producer_Id", "PRODUCER001".getBytes(),
						"Terminal_Model_Type", "MODEL-0123456789ABCD".getBytes(), "Terminal_Id", "T000001".getBytes(), "Terminal_Simcode", "013800000000"), // 12 位 SIM：组包时补 "0" 取后 12 位
				pos(new T809_0x1202(), "Vec3", 123456), // 里程超出 short 范围
				b(new T809_0x1205()), b(new T809_0x1206()), b(new T809_0x1207(), "Start_Time", T, "End_Time", T + 3600000),
				b(new T809_0x1208()), b(new T809_0x1209(), "Start_Time", T, "End_Time", T + 3600000),
				b(new T809_0x120A(), "Driver_Name", "张三", "Driver_Id", "130102199001011234", "Licence", "LIC0001", "Org_Name", "运输公司"),
				b(new T809_0x120B(), "Ewaybill_Length", 7, "Ewaybill_Info", "运单001"),
				b(new T809_0x120C(), "Driver_Name", "张三", "Driver_Id", "130102199001011234", "Licence", "LIC0001", "Org_Name", "运输公司"),
				b(new T809_0x120D(), "Ewaybill_Length", 7, "Ewaybill_Info", "运单001"),
				b(new T809_0x1301(), "Object_Type", (byte) 1, "Object_Id", "000000000001", "Info_Id", 7, "Info_Length", 4, "Info_Content", "查岗"),
				b(new T809_0x1302(), "Info_Id", 7),
				b(new T809_0x1401(), "SuperVision_Id", 9, "Result", (byte) 1),
				b(new T809_0x1402(), "Warn_Src", (byte) 1, "Warn_Type", (short) 2, "Warn_Time", T, "Info_Id", 5, "Info_Length", 4, "Info_Content", "超速"),
				b(new T809_0x1403(), "Info_Id", 5, "Result", (byte) 1),
				b(new T809_0x1501(), "Result", (byte) 1),
				b(new T809_0x1502(), "Photo_Rsp_Flag", (byte) 1, "Gnss_Data", Arrays.copyOf(ten, 36), "Lens_Id", (byte) 1, "Photo_len", 10,
						"Size_Type", (byte) 1, "Type", (byte) 0, "Photo", ten),
				b(new T809_0x1503(), "Msg_Id", 77, "Result", (byte) 1),
				b(new T809_0x1504(), "Command_Type", (byte) 1, "TravelData_Length", 4, "TravelData_Info", "记录"),
				b(new T809_0x1505(), "Result", (byte) 1),
				b(new T809_0x1601(), "Car_Info", "车辆静态信息"),
				b(new T809_0x9001(), "VERIFY_CODE", 12345678), b(new T809_0x9002(), "RESULT", (byte) 1),
				b(new T809_0x9003(), "VERIFY_CODE", 12345678), b(new T809_0x9004()), b(new T809_0x9005()), b(new T809_0x9006()),
				b(new T809_0x9007(), "REASON_CODE", (byte) 1), b(new T809_0x9008(), "REASON_CODE", (byte) 2),
				pos(new T809_0x9202(), "Vec3", 123456),
				pos(new T809_0x9203(), "Vec3", 123456, "Gnss_CNT", (byte) 1),
				b(new T809_0x9204(), "Car_Info", "车辆静态信息"),
				b(new T809_0x9205(), "Reason_Code", (byte) 1), b(new T809_0x9206(), "Reason_Code", (byte) 2),
				b(new T809_0x9207(), "Result", (byte) 1), b(new T809_0x9208(), "Result", (byte) 2), b(new T809_0x9209(), "Result", (byte) 3),
				b(new T809_0x920A()), b(new T809_0x920B()),
				b(new T809_0x9301(), "Object_Type", (byte) 1, "Object_Id", "000000000001", "Info_Id", 7, "Info_Length", 4, "Info_Content", "查岗"),
				b(new T809_0x9302(), "Object_Type", (byte) 2, "Object_Id", "000000000002", "Info_Id", 8, "Info_Length", 4, "Info_Content", "应答"),
				b(new T809_0x9401(), "Warn_Src", (byte) 1, "Warn_Type", (short) 2, "Warn_Time", T, "SuperVision_Id", 9, "SuperVision_EndTime", T + 1,
						"SuperVision_Level", (byte) 1, "SuperVisor", "李四", "SuperVision_Tel", "13800000000", "SuperVision_Emal", "a@b.cn"),
				b(new T809_0x9402(), "Warn_Src", (byte) 1, "Warn_Type", (short) 2, "Warn_Time", T, "Warn_Length", 4, "Warn_Content", "超速"),
				b(new T809_0x9403(), "Warn_Src", (byte) 2, "Warn_Type", (short) 3, "Warn_Time", T, "Warn_Length", 4, "Warn_Content", "超速"),
				b(new T809_0x9501(), "Monitor_Tel", "13800000000"),
				b(new T809_0x9502(), "Lens_Id", (byte) 1, "Size", (byte) 2),
				b(new T809_0x9503(), "Msg_Sequence", 3, "Msg_Priority", (byte) 1, "Msg_Length", 4, "Msg_Content", "报文"),
				b(new T809_0x9504(), "Command_Type", (byte) 1),
				b(new T809_0x9505(), "Authenication_Code", ten, "Access_Point_Name", "移动网", "UserName", "用户", "PassWord", "pass",
						"Server_Ip", "127.0.0.1", "Tcp_Port", (short) 8080, "Udp_Port", (short) 8081, "End_Time", T),
				b(new T809_0x9601()) };
		T809_ProtocolAnalysis a = new T809_ProtocolAnalysis();
		for (CommonMessageBody c : cases) {
			check(a, c, pack(a, c, 0));
			// 头中带加密标识和密钥：组包不加密消息体，解出的字段不变
			check(a, c, pack(a, c, 123456));
		}
		// 0x9203 只带一条定位记录，数量与数据长度一致
		T809_0x9203 resent = (T809_0x9203) a.unpack(pack(a, pos(new T809_0x9203(), "Gnss_CNT", (byte) 2), 0)).getMessageBody();
		assertEquals(resent.getDATA_LENGTH(), 1 + 36 * resent.getGnss_CNT());
		// 0x1203 的定位记录按原始字节列表解出
		T809_0x1203 d = (T809_0x1203) check(a, gps, pack(a, gps, 0));
		List<?>[] cols = { d.getLon(), d.getLat(), d.getVec1(), d.getVec2(), d.getVec3(), d.getDirection(), d.getAltitude(), d.getState(), d.getAlarm() };
		for (int i = 0; i < ROWS.length; i++) {
			assertEquals(Byte.valueOf(ROWS[i][2]), d.getExcrypt().get(i));
			assertArrayEquals(DATE, (byte[]) d.getDate().get(i));
			assertArrayEquals(TIME, (byte[]) d.getTime().get(i));
			for (int j = 0; j < cols.length; j++) {
				assertEquals(ROWS[i][j + 5], "" + BytesUtil.parseBytesToLong((byte[]) cols[j].get(i)));
			}
		}
	}

	@Test
	public void encryptedFrame() throws Exception {
		T809_ProtocolAnalysis a = new T809_ProtocolAnalysis(CODES);
		CommonMessageBody src = pos(new T809_0x1202(), "Vec3", 12345);
		// 组包不加密消息体：按头中的密钥和分析器的加密因子加密消息体，置加密标识，重算校验码再转义
		byte[] raw = T809_Util.reverseEscapeData(pack(a, src, 123456));
		raw[18] = 1;
		byte[] body = BytesUtil.cutBytes(23, raw.length - 26, raw);
		byte[] plain = body.clone();
		T809_Util.encrypt(123456, body, CODES[0], CODES[1], CODES[2]);
		assertFalse(Arrays.equals(plain, body));
		System.arraycopy(body, 0, raw, 23, body.length);
		byte[] crc = T809_Util.check(raw);
		raw[raw.length - 3] = crc[0];
		raw[raw.length - 2] = crc[1];
		raw[0] = raw[raw.length - 1] = 0;
		byte[] frame = T809_Util.escapeData(raw);
		frame[0] = 0x5b;
		frame[frame.length - 1] = 0x5d;
		check(a, src, frame);
	}

	@Test
	public void escapedBody() throws Exception {
		T809_ProtocolAnalysis a = new T809_ProtocolAnalysis();
		CommonMessageBody src = pos(new T809_0x1202(), "Vec3", 12345, "Lon", 0x5a5b5d5e, "Lat", 0x5e5d5b5a);
		byte[] frame = pack(a, src, 0);
		assertTrue(frame.length >= 90 + 8);
		check(a, src, frame);
		// 0x5e 后不是 01/02 时原样保留一次
		byte[] lone = { 0x5b, 0x5e, 0x03, 0x5d };
		assertArrayEquals(lone, T809_Util.reverseEscapeData(lone));
	}

	/** 车牌按 GBK 解出：只解析不组包的类型直接调 getBody */
	@Test
	public void plateDecodersReadGbk() throws Exception {
		byte[] data = Arrays.copyOf(PLATE.getBytes("GBK"), 304);
		for (int id : new int[] { 0x1200, 0x120A, 0x1400, 0x1500, 0x1600, 0x9400, 0x9500, 0x9600 }) {
			Object body = T809_MessageProcessManager.getProcess(id).getBody(null, data);
			assertEquals(Integer.toHexString(id), PLATE, n(body.getClass().getMethod("getVEHICLE_NO").invoke(body)));
		}
	}

	static byte[] login() throws Exception {
		return pack(new T809_ProtocolAnalysis(), b(new T809_0x1001(), "UserID", 10000000, "PASSWORD", "10000000", "DOWN_LINK_IP", "127.0.0.1",
				"DOWN_LINK_PORT", (short) 9001), 0);
	}

	@Test
	public void accessProcessReplies() throws Exception {
		byte[] reply = new T809_ProcessTemplete().doAccessProcess(login(), new IBusiness<T809_0x1001, T809_0x1002>() {
			public IMessage<T809_0x1002> doBuiness(IMessage<T809_0x1001> rq, byte[] data, IMessage<T809_0x1002> rs, int s, Object... args) {
				rs.getMessageBody().setRESUL((byte) (rq.getMessageBody().getUserID() == 10000000 ? 0 : 1));
				return rs;
			}
		});
		IMessage<?> m = new T809_ProtocolAnalysis().unpack(reply);
		assertEquals(0, ((T809_0x1002) m.getMessageBody()).getRESUL());
		assertArrayEquals(new byte[] { 1, 0, 0 }, ((T809_MessageHeader) m.getMessageHeader()).getVersonFlag());
		assertEquals(1, ((T809_MessageHeader) m.getMessageHeader()).getSn());
	}

	@Test
	public void accessProcessWithoutReply() throws Exception {
		assertNull(new T809_ProcessTemplete().doAccessProcess(login(), new IBusiness<T809_0x1001, T809_0x1002>() {
			public IMessage<T809_0x1002> doBuiness(IMessage<T809_0x1001> rq, byte[] data, IMessage<T809_0x1002> rs, int s, Object... args) {
				return null;
			}
		}));
	}

	@Test
	public void sendTerminalProcessPacks() throws Exception {
		byte[] frame = new T809_ProcessTemplete().doSendTerminalProcess(new String[] { "3" }, new IPackage<T809_0x9007>() {
			public IMessage<T809_0x9007> doPack(String[] params, IMessage<T809_0x9007> m, Object... args) {
				m.getMessageBody().setREASON_CODE(Byte.parseByte(params[0]));
				return m;
			}
		});
		assertEquals(3, ((T809_0x9007) new T809_ProtocolAnalysis().unpack(frame).getMessageBody()).getREASON_CODE());
	}
}
