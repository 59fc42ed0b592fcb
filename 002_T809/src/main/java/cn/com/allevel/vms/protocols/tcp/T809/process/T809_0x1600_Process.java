/*
 * Decodes only the 0x1600 sub-message: the common vehicle prefix (GBK plate, colour, two-byte
 * sub-type, four-byte data length) plus everything from offset 28 as raw data, with no further
 * split of that data. No state is kept between calls.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1600;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 0x1600消息处理：只解析消息体，不组包
 * @param <B>
 */
public class T809_0x1600_Process<B extends IMessageBody> extends T809_Process<B> {
    static Log log = LogFactory.getLog(T809_0x1600_Process.class);
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
    	// The layout is the same as the other sub-types, with the vehicle number decoded as GBK.
    	T809_0x1600 body = new T809_0x1600();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // DATA is all bytes from offset 28 to the end. The declared DATA_LENGTH is stored
        // separately and is not compared with this length.
        byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);

        try {
            // If GBK is unsupported, the plate stays unset while the other fields are still
            // filled.
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("",e);
        }

        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        // No frame is built for this type, so any caller asking to pack it gets null.
        return null;
    }
}
