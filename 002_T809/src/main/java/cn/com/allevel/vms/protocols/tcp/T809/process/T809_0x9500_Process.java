/*
 * Decodes the common vehicle prefix into a T809_0x9500 body: a 21-byte GBK plate, a colour byte, a
 * two-byte data type, a four-byte data length, and every byte after offset 28 as raw data.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9500;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9500_Process<B extends IMessageBody> extends T809_Process<B> {
	static Log	log	= LogFactory.getLog(T809_0x9500_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9500 body = new T809_0x9500();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		// DATA is sized by the buffer, from offset 28 to its end, not by the DATA_LENGTH value
		// read just above.
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

		try {
			// The plate is decoded from all 21 bytes, so its zero padding stays in the string as
			// NUL characters.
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
		return null;
	}

}
