/*
 * Decodes the 0x1400 body: a 21-byte GBK vehicle number, one colour byte, a 2-byte data type, a
 * 4-byte data length at 24–27 and everything from byte 28 on as payload. Every field is at a fixed
 * offset, so the body needs at least 28 bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1400;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1400_Process<B extends IMessageBody> extends T809_Process<B> {
	static Log log = LogFactory.getLog(T809_0x1400_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x1400 body = new T809_0x1400();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

		try {
			// All 21 bytes are decoded, so any zero padding stays in the string as NUL characters;
			// if GBK is unsupported, the vehicle number stays unset.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		// No frame is built for this type, so callers get null.
		return null;
	}
}
