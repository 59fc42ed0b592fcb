/*
 * Decodes and builds the 0x1505 sub-message, whose data is a single result byte. getBody reads the
 * common vehicle prefix and takes the result from offset 28. packData builds a fixed-size frame
 * from a 22-byte header and a 29-byte body. The header has a constant version flag, and packData
 * then adds the CRC, escapes the bytes and sets the 0x5b/0x5d markers. Each call builds its own
 * buffers, so no state is shared between calls.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1505;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上报车辆应急接入监管平台应答消息体
 * 
 * @param <B>
 */
public class T809_0x1505_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1505_Process.class);
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1505 body = new T809_0x1505();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);
        
        // The result is the first byte of DATA, so DATA and result overlap.
        byte result = BytesUtil.getByte(28, data);

        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
        	// If the charset is unsupported, the plate stays unset and the other fields are still
        	// filled.
        	log.warn("",e);
        }

        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        
        body.setResult(result);
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1505 body1505 = (T809_0x1505) message.getMessageBody();
        byte[] head = new byte[22];
        // 55 = 1 start byte + 22 header bytes + 29 body bytes + 2 CRC bytes + 1 end byte.
        byte[] datalength = BytesUtil.int2bytes4(55);// 包长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());// 序列号
        // The sequence number's four bytes from int2bytes4 go into bytes 4 to 7 in reverse order.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        // Bytes 8 and 9 hold 0x1500, and body bytes 22 and 23 carry the sub-type 0x1505.
        head[8] = 0x15;// 业务类型标识
        head[9] = 0;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());// GNSS中心ID
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        // The version flag is fixed here at 01 00 00, with byte 17 zero, rather than taken from
        // the header.
        head[14] = 0x01;// 版本标志
        head[15] = 0x00;
        head[16] = 0x00;
        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        // 29 = the 28-byte vehicle prefix + the 1-byte result.
        byte[] body = new byte[29];
        /* 填充车牌号 */
        byte[] vehicle_No = null;
        try {
            vehicle_No = body1505.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The plate is copied at its GBK length, and the rest of the 21-byte field stays zero.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body1505.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = 0x15;
        body[23] = 0x05;

        // The data length is 1 because the data holds only the result byte.
        byte[] data_Length = BytesUtil.int2bytes4(1);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);

        byte result = body1505.getResult();
        body[28] = result;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // The zero placeholders at each end reserve the start marker, the CRC pair and the end
            // marker.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);
            bos.write(0);
            bos.write(0);

            byte[] bosBytes = bos.toByteArray();

            // The CRC over the assembled buffer fills the two bytes before the final one.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            // The markers are set on the escaped output. On an IOException, null is returned.
            mes = T809_Util.escapeData(bosBytes);
            mes[0] = 0x5b;
            mes[mes.length - 1] = 0x5d;
        } catch (IOException e) {
        	log.warn("",e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                	log.warn("",e);
                }
            }
        }
        log.debug("应急介入应答消息"+BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
