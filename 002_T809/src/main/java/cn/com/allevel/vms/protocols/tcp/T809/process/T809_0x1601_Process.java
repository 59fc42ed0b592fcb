/*
 * Converts a T809 0x1601 message, vehicle static information, between raw bytes and a T809_0x1601
 * body. getBody slices an already unframed body buffer at fixed offsets. packData builds the full
 * outgoing frame: a start byte, a 22-byte header, the body, a two-byte check code and an end byte.
 * The header's serial number, centre id, version flag and key are read from the message's
 * T809_MessageHeader, so that header must be filled in before packing. The frame is escaped with
 * T809_Util.escapeData, and only then are its ends set to 0x5B and 0x5D.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1601;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1601_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1601_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1601 body = new T809_0x1601();
        // Body layout read here: bytes 0-20 are the vehicle number in GBK, 21 the colour, 22-23
        // the data type, 24-27 the data length, and 28 onward the data.
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // DATA and Car_Info both take every byte after offset 28, not the count held in
        // DATA_LENGTH, so any trailing bytes end up in both.
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
        byte[] Car_Info = BytesUtil.cutBytes(28, data.length - 28, data);
        try {
            // If the charset is not supported, the field stays unset and only a warning is logged.
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        try {
            body.setCar_Info(new String(Car_Info, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1601 body_1601 = (T809_0x1601) message.getMessageBody();
        // Header layout: 0-3 total length, 4-7 serial number, 8-9 message id, 10-13 centre id,
        // 14-16 version flag, 17 encrypt flag, 18-21 key.
        byte[] head = new byte[22];
        byte[] Car_Info = null;
        try {
            Car_Info = body_1601.getCar_Info().getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The total length counts 1 start byte, 22 header bytes, 28 fixed body bytes plus the
        // text, 2 check bytes and 1 end byte; for example, 10 bytes of text give 64.
        byte[] datalength = BytesUtil.int2bytes4(54 + Car_Info.length);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
        // The serial bytes are stored in the reverse of int2bytes4's order.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        // The header message id is 0x1600, while the body's data type written below is 0x1601.
        head[8] = 0x16;
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        // VERSION_FLAG is copied at its own length, so it must fit in bytes 14-16, before the
        // encrypt flag at 17.
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        head[17] = 0x00;
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        byte[] body = new byte[28 + Car_Info.length];
        byte[] VEHICLE_NO = null;
        try {
            VEHICLE_NO = body_1601.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The vehicle number is copied at its encoded length into the 21-byte slot; a shorter
        // number leaves the remaining bytes zero, as allocated.
        System.arraycopy(VEHICLE_NO, 0, body, 0, VEHICLE_NO.length);
        byte VEHICLE_COLOR = body_1601.getVEHICLE_COLOR();
        body[21] = VEHICLE_COLOR;
        body[22] = 0x16;
        body[23] = 0x01;

        byte[] DATA_LENGTH = BytesUtil.int2bytes4(Car_Info.length);
        DATA_LENGTH = BytesUtil.getBigDWord(0, DATA_LENGTH);
        System.arraycopy(DATA_LENGTH, 0, body, 24, DATA_LENGTH.length);
        System.arraycopy(Car_Info, 0, body, 28, Car_Info.length);
        //校验码
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            bos.write(0);//起始位
            bos.write(head);//头
            bos.write(body);//体
            bos.write(0);//校验码占位
            bos.write(0);//校验码占位
            bos.write(0);//结束位
            byte[] bosBytes = bos.toByteArray();
            // The check code is computed over the whole frame while the check and marker slots are
            // still zero, then written into the two bytes before the end marker.
            byte[] CRCCode = T809_Util.check(bosBytes);//计算校验码
            bosBytes[bosBytes.length - 3] = CRCCode[0];//校验码
            bosBytes[bosBytes.length - 2] = CRCCode[1];//校验码
            mes = T809_Util.escapeData(bosBytes);//转义
            // The markers are set after escaping, so escapeData only sees the zero placeholders at
            // the ends.
            mes[0] = 0x5B;
            mes[mes.length - 1] = 0x5D;
        } catch (IOException e) {
            log.warn("", e);
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    log.warn("", e);
                }
        }

        log.debug("补报车辆静态信息应答消息" + BytesUtil.bytesToHexString(mes));
        // mes stays null if a stream write throws.
        return mes;
    }

}
