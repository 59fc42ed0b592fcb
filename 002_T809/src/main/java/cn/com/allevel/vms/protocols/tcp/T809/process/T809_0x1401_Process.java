/*
 * Handles the 0x1401 body: vehicle number, colour, data type, data length, and a payload of a
 * 4-byte supervision ID and a result byte. getBody reads these at fixed offsets into a
 * T809_0x1401. packData builds the reply frame: a start byte, a 22-byte header from the
 * T809_MessageHeader, a 33-byte body, then CRC slots and an end byte. The frame is then escaped
 * and flagged.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1401;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1401_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1401_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1401 body = new T809_0x1401();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
        // The supervision ID (28–31) and result (32) are read again from inside DATA, which
        // already holds everything from byte 28 on; the body must have at least 33 bytes.
        byte[] superVision_Id = BytesUtil.cutBytes(28, 4, data);
        byte result = BytesUtil.getByte(32, data);

        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        body.setSuperVision_Id(BytesUtil.parseBytesToInt(superVision_Id));
        body.setResult(result);
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1401 body1401 = (T809_0x1401) message.getMessageBody();
        byte[] head = new byte[22];
        // total frame length: start flag + header + body + CRC + end flag
        byte[] datalength = BytesUtil.int2bytes4(59);
        // 59 = 1 start + 22 header + 33 body + 2 CRC + 1 end.
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
        // The serial number's bytes are reversed by hand into header bytes 4–7.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        // Header bytes 8–9 are 0x14 0x00, while the data type written into the body below is
        // 0x1401.
        head[8] = 0x14;
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        // Byte 17 is written after the version flag is copied at 14, so it ends up zero whether
        // the flag has three bytes or four.
        head[17] = 0x0;
        byte[] ENCRYPT_KEY = BytesUtil
                .int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        byte[] body = new byte[(21 + 1 + 1 + 1 + 4 + 4 + 1)];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body1401.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The GBK vehicle number is copied from offset 0; a name shorter than 21 bytes leaves the
        // rest zero, since a new array starts zeroed.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body1401.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = 0x14;
        body[23] = 0x01;
        // Data length 5 covers the 4-byte supervision ID plus the 1-byte result.
        byte[] data_Length = BytesUtil.int2bytes4(5);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        byte[] superVisionId = BytesUtil.int2bytes4(body1401.getSuperVision_Id());
        superVisionId = BytesUtil.getBigDWord(0, superVisionId);
        System.arraycopy(superVisionId, 0, body, 28, superVisionId.length);
        byte result = body1401.getResult();
        body[32] = result;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            int a = 0x0;
            bos.write(a);
            bos.write(head);
            bos.write(body);
            // Two CRC placeholders and the end-flag placeholder follow the body.
            bos.write(a);
            bos.write(a);
            bos.write(a);
            byte[] bosBytes = bos.toByteArray();
            // The CRC is computed over the whole buffer, zero placeholders included, then written
            // into the two bytes before the last.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            mes = T809_Util.escapeData(bosBytes);
            // The start and end flags overwrite the first and last bytes of the escaped array; if
            // an IOException occurs, mes stays null and null is returned.
            mes[0] = 0x5b;
            mes[mes.length - 1] = 0x5d;
        } catch (IOException e) {
            log.warn("", e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.warn("", e);
                }
            }
        }
        log.debug("报警督办应答消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
