/*
 * Decodes the body of message 0x9101 into a T809_0x9101. The body is a 4-byte total at offset 0
 * followed by two 8-byte time values at offsets 4 and 12, so data must hold at least 20 bytes.
 * packData builds nothing and returns null.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9101;

public class T809_0x9101_Process<B extends IMessageBody> extends
		T809_Process<B> {

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header,
			byte[] data) {

		T809_0x9101 body = new T809_0x9101();

		byte[] DYNAMIC_INFO_TOTAL = BytesUtil.cutBytes(0, 4, data);
		byte[] START_TIME = BytesUtil.cutBytes(4, 8, data);
		// The end time sits at 12..19. The total goes through parseBytesToInt and both times
		// through parseBytesToLong, so their byte order is whatever BytesUtil uses.
		byte[] END_TIME = BytesUtil.cutBytes(12, 8, data);

		body.setDYNAMIC_INFO_TOTAL(BytesUtil
				.parseBytesToInt(DYNAMIC_INFO_TOTAL));
		body.setSTART_TIME(BytesUtil
				.parseBytesToLong(START_TIME));
		body
				.setEND_TIME(BytesUtil
						.parseBytesToLong(END_TIME));

		return body;
	}

	@Override
	protected byte[] packData(CommonMessage<B> message) {
		return null;
	}

}
