/*
 * Decodes and builds the 0x1503 sub-message carried under business type 0x1500. getBody splits the
 * body bytes into the shared vehicle prefix and then reads, from inside that prefix's trailing
 * data, a four-byte message id at offset 28 and a result byte at 32. The prefix is a 21-byte GBK
 * plate, a colour byte, a two-byte sub-type, a four-byte data length and the trailing data.
 * packData works the other way round: it fills a fixed 22-byte header and a 33-byte body from the
 * message, adds a CRC, escapes the bytes and sets the frame markers. Both are overrides reached
 * through T809_Process.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1503;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下发车辆报文应答消息体
 * 
 * @param <B>
 */
public class T809_0x1503_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1503_Process.class);
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1503 body = new T809_0x1503();
        // Offsets 0 to 27 form the common vehicle prefix. Everything from offset 28 on is kept
        // whole as DATA and is also parsed below into its own fields, so the two views overlap.
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);
        
        // msg_Id and result come from inside DATA: msg_Id is bytes 28 to 31 and result is byte 32.
        byte[] msg_Id = BytesUtil.cutBytes(28, 4, data);
        byte result = BytesUtil.getByte(32, data);

        try {
            // If the charset is unsupported, the plate stays unset and parsing of the other fields
            // goes on.
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
        	log.warn("",e);
        }

        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        
        body.setMsg_Id(BytesUtil.parseBytesToInt(msg_Id));
        body.setResult(result);
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1503 body1503 = (T809_0x1503) message.getMessageBody();
        byte[] head = new byte[22];
        // 59 is the whole frame before escaping: 1 start byte + 22 header bytes + 33 body bytes +
        // 2 CRC bytes + 1 end byte.
        byte[] datalength = BytesUtil.int2bytes4(59);// 包长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());// 序列号
        // The four bytes from int2bytes4 are written in reverse order into header bytes 4 to 7.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        // Bytes 8 and 9 hold the business type 0x1500 that sub-type 0x1503 (body bytes 22 and 23)
        // belongs to.
        head[8] = 0x15;// 业务类型标识
        head[9] = 0;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());// GNSS中心ID
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        head[14] = 0x01;// 版本标志
        head[15] = 0x00;
        head[16] = 0x00;
        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);


        // The 33 bytes are a 28-byte prefix followed by 5 bytes of data. The prefix is plate,
        // colour, sub-type and data length; the data is a 4-byte message id and a 1-byte result.
        byte[] body = new byte[33];
        /* 填充车牌号 */
        byte[] vehicle_No = null;
        try {
            vehicle_No = body1503.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The plate is copied at its encoded length, and any unused bytes up to offset 21 stay
        // zero.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body1503.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = 0x15;
        body[23] = 0x03;

        // 5 = msg_Id (4 bytes) + result (1 byte).
        byte[] data_Length = BytesUtil.int2bytes4(5);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);

        byte[] msgId = BytesUtil.intToByteArray(body1503.getMsg_Id());
        System.arraycopy(msgId, 0, body, 28, msgId.length);
        byte result = body1503.getResult();
        body[32] = result;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // The leading zero and the three trailing zeros reserve places for the start marker,
            // the two CRC bytes and the end marker, which are filled in later.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);
            bos.write(0);
            bos.write(0);

            byte[] bosBytes = bos.toByteArray();

            // The CRC that T809_Util.check computes over the buffer as built goes into the two
            // bytes just before the last one.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            // The markers are written onto escapeData's output after escaping. If an IOException
            // is thrown, mes stays null and null is logged and returned.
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
        log.debug("下发车辆报文应答消息"+BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
