/*
 * Decodes the vehicle-information exchange message 0x1200 into a T809_0x1200, but cannot pack it,
 * so packData returns null. getBody moves a running offset through the fixed-width fields and
 * passes every byte after them to the body as raw data.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1200;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 车辆信息交换消息，只解析不打包
 *
 */
public class T809_0x1200_Process <B extends IMessageBody> extends T809_Process<B>{
    static Log log = LogFactory.getLog(T809_0x1200_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data){
        T809_0x1200 t809_0x1200 =new T809_0x1200();
        int offset = 0;
        // Bytes 0-20 hold the plate, which is decoded as GBK below, and any zero padding stays in
        // the resulting string as NUL characters.
        byte[] VEHICLE_NO =BytesUtil.cutBytes(0, 21, data);
        offset = offset + 21;
        byte VEHICLE_COLOR = BytesUtil.getByte(offset, data);
        offset = offset + 1;
        byte[] DATA_TYPE =BytesUtil.getWord(offset, data);
        offset = offset + 2;

        byte[] DATA_LENGTH =BytesUtil.cutBytes(offset, 4, data);
        offset = offset + 4;
        // DATA takes everything from offset 28 to the end, whatever DATA_LENGTH declares; for
        // example, a 40-byte body yields 12 data bytes.
        byte[] DATA = BytesUtil.cutBytes(offset, data.length-offset, data);


        try {
            t809_0x1200.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
        } catch (UnsupportedEncodingException e) {
            // If GBK decoding is unavailable, the plate is left unset and parsing continues with
            // the remaining fields.
            log.warn("",e);
        }
        t809_0x1200.setVEHICLE_COLOR(VEHICLE_COLOR);
        // DATA_TYPE and DATA_LENGTH are stored as numbers parsed from their 2- and 4-byte slices.
        t809_0x1200.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        t809_0x1200.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        t809_0x1200.setDATA(DATA);
        return t809_0x1200;
    }


    @Override
    protected byte[] packData(CommonMessage<B> message) {
        return null;
    }
}
