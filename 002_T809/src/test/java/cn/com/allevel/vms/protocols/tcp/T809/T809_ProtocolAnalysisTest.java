/*
 * Unpacks fixed hex frames through the analysis registered as "T809" and checks header and body
 * fields of a login frame, an escaped login frame and an escaped position frame. It also checks
 * that a frame with one changed byte and its old check code is refused with ProtocolCheckExeption,
 * and that the check code computed over each unescaped frame equals the two bytes stored just
 * before the frame's last byte.
 */
package cn.com.allevel.vms.protocols.tcp.T809;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.allevel.vms.common.exception.ProtocolCheckExeption;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IProtocolAnalysis;
import cn.com.allevel.vms.common.protocols.common.ProtocolAnalysisFactory;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1001;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1202;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import org.junit.Test;

/**
 * The sample frames of the mains, unpacked through the analysis registered as "T809".
 */
public class T809_ProtocolAnalysisTest {

	static final String LOGIN_ESCAPED = "5b0000004800000000100100989683010000000000000000c65e014731303030303030303131332e33312e32382e31313100000000000000000000000000000000000000271960845d";
	static final String LOGIN = "5b0000004800000fe1100101421cf101000000000000000098968031303030303030303230332e37392e302e3132000000000000000000000000000000000000000000046ed3565d";
	static final String POSITION = "5b0000005a02000020861200009896830100000000000000bcbd4a45333831300000000000000000000000000002120200000024001c0807df0a0e0006eb740b024e17fa0000000000000000000000000000000300000000667f5d";

	/**
	 * Every test goes through this one factory instance, so these tests cover the registered
	 * analysis rather than a freshly built one.
	 */
	private final IProtocolAnalysis analysis = ProtocolAnalysisFactory.getInstence().getProtocolAnalysis("T809");

	private IMessage<?> unpack(String hex) throws Exception {
		// The hex text becomes the raw, still-escaped frame; undoing the escape and verifying the
		// check code are left to unpack.
		return analysis.unpack(BytesUtil.toStringHex(hex));
	}

	@Test
	public void loginFrame() throws Exception {
		IMessage<?> message = unpack(LOGIN);
		T809_MessageHeader header = (T809_MessageHeader) message.getMessageHeader();
		T809_0x1001 body = (T809_0x1001) message.getMessageBody();
		assertEquals(0x1001, message.getMessageID());
		assertEquals(72, header.getLength());
		assertEquals(4065, header.getSn());
		assertEquals(21110001, header.getGnsscentrid());
		assertArrayEquals(new byte[] { 1, 0, 0 }, header.getVersonFlag());
		assertEquals(10000000, body.getUserID());
		assertEquals("10000000", body.getPASSWORD());
		assertEquals("203.79.0.12", body.getDOWN_LINK_IP().trim());
		assertEquals(1134, body.getDOWN_LINK_PORT());
	}

	@Test
	public void escapedLoginFrame() throws Exception {
		byte[] frame = BytesUtil.toStringHex(LOGIN_ESCAPED);
		// The escaped frame is 73 bytes on the wire, so unpack must undo the escape before the
		// body fields line up.
		assertEquals(73, frame.length);
		T809_0x1001 body = (T809_0x1001) analysis.unpack(frame).getMessageBody();
		assertEquals(13000007, body.getUserID());
	}

	@Test
	public void escapedPositionFrame() throws Exception {
		IMessage<?> message = unpack(POSITION);
		T809_MessageHeader header = (T809_MessageHeader) message.getMessageHeader();
		T809_0x1202 body = (T809_0x1202) message.getMessageBody();
		// The message carries the main ID 0x1200 while the body is a T809_0x1202; the sub-type
		// that picks the body class is read from the unescaped frame, as the assertion below
		// shows.
		assertEquals(0x1200, message.getMessageID());
		assertEquals(8326, header.getSn());
		assertEquals(10000003, header.getGnsscentrid());
		assertEquals(0x1202, T809_Util.getMessageID(T809_Util.reverseEscapeData(BytesUtil.toStringHex(POSITION)), new int[] { 10000000, 20000000, 30000000 }));
		assertEquals("冀JE3810", body.getVEHICLE_NO().trim());
		assertEquals(2, body.getVEHICLE_COLOR());
		assertArrayEquals(new byte[] { 28, 8, 0x07, (byte) 0xdf }, body.getDate());
		assertArrayEquals(new byte[] { 10, 14, 0 }, body.getTime());
		assertEquals(116093963, body.getLon());
		assertEquals(38672378, body.getLat());
		assertEquals(3, body.getState());
	}

	/**
	 * The check code is not recomputed for the changed byte, so the stored and computed codes
	 * differ and unpack must throw.
	 */
	@Test(expected = ProtocolCheckExeption.class)
	public void frameWithWrongCheckCodeIsRefused() throws Exception {
		// one byte of the IP changed ("203." to "204."), the check code kept
		unpack(LOGIN.replace("3230332e", "3230342e"));
	}

	@Test
	public void checkCodeOfUnescapedFrames() throws Exception {
		String[] codes = { "6084", "d356", "667f" };
		String[] frames = { LOGIN_ESCAPED, LOGIN, POSITION };
		for (int i = 0; i < frames.length; i++) {
			// The check code is taken over the unescaped bytes, so the escape is undone first.
			byte[] frame = T809_Util.reverseEscapeData(BytesUtil.toStringHex(frames[i]));
			assertEquals(codes[i], BytesUtil.bytesToHexString(T809_Util.check(frame)));
			// The stored code sits in the two bytes at length - 3 and length - 2, just before the
			// end byte.
			assertEquals(codes[i], BytesUtil.bytesToHexString(BytesUtil.cutBytes(frame.length - 3, 2, frame)));
		}
	}
}
