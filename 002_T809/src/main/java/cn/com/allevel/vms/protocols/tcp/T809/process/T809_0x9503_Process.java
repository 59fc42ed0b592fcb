/*
 * Decodes and encodes the T809 body whose data type is 0x9503: a vehicle's plate number and colour
 * plus a sequenced, prioritised text message. getBody slices a body array at fixed offsets into a
 * T809_0x9503, decoding text as GBK and numbers through BytesUtil. packData goes the other way. It
 * builds a 22-byte header and a variable-length body, and frames them with placeholder start, CRC
 * and end bytes. It then fills the CRC from T809_Util.check, escapes the frame with
 * T809_Util.escapeData, and only after that sets the 0x5b/0x5d markers. Both methods override
 * hooks of T809_Process.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9503;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * B only types the CommonMessage passed to packData; the body is still cast to T809_0x9503 there.
 */
public class T809_0x9503_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9503_Process.class);

    /**
     * Expected layout: bytes 0-20 plate, 21 colour, 22-23 data type, 24-27 data length, then the
     * data block. The block's first 9 bytes are the sequence (28-31), priority (32) and content
     * length (33-36), with content from 37 to the end. DATA keeps the whole block from 28 as raw
     * bytes, so the private fields below are parsed from bytes it also holds.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9503 body = new T809_0x9503();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

        //DATA
        byte[] msg_Sequence = BytesUtil.cutBytes(28, 4, data);
        byte msg_Priority = BytesUtil.getByte(32, data);
        byte[] msg_Length = BytesUtil.cutBytes(33, 4, data);
        // Content length is taken from data.length, not from msg_Length; e.g. a 47-byte array
        // yields 10 content bytes whatever the length field says.
        byte[] msg_Content = BytesUtil.cutBytes(37, data.length - 37, data);

        //公共属性
        try {
            // The fixed 21-byte slice is decoded whole, so any zero padding after the plate stays
            // in the string as NUL characters.
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);

        //私有属性
        body.setMsg_Sequence(BytesUtil.parseBytesToInt(msg_Sequence));
        body.setMsg_Priority(msg_Priority);
        body.setMsg_Length(BytesUtil.parseBytesToInt(msg_Length));
        try {
            body.setMsg_Content(new String(msg_Content, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }

        return body;
    }

    /**
     * Unescaped frame: start byte, 22-byte header, body of 37 + content bytes, 2 CRC bytes and an
     * end byte; the whole frame is then escaped.
     */
    @Override
    protected byte[] packData(CommonMessage<B> message) {
        //1、body属性要传的值
        T809_0x9503 body9503 = (T809_0x9503)message.getMessageBody();

        //2、组包消息头
        byte[] head = new byte[22];
        byte[] msgContent = null;
        try {
            msgContent = body9503.getMsg_Content ().getBytes ("GBK");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace ();
        }

        // 63 counts the fixed parts of the unescaped frame: 1 start + 22 header + 37 fixed body +
        // 2 CRC + 1 end. A 10-byte GBK content therefore gives 73.
        int  dataLength = 63 + msgContent.length;//整个报文的字节长度

        byte[] datalength = BytesUtil.int2bytes4(dataLength);
        datalength = BytesUtil.getBigDWord(0, datalength);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//消息流水号
        // Same little-to-big conversion as getBigDWord, done by copying the four bytes in reverse
        // order.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        // Header bytes 8-9 hold 0x9500 as the outer message id, while the body's data type below
        // carries 0x9503.
        head[8] = (byte) 0x95;
        head[9] = 0x00;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());//下级平台接入码
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        // Bytes 14-16 are fixed at 01 00 00 here, whereas 0x9504 and 0x9505 copy them from the
        // header's getVersonFlag; byte 17 is written as 0.
        head[14] = 0x01;
        head[15] = 0x00;
        head[16] = 0x00;
        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //3、组包主体消息
        byte[] body = new byte[37 + msgContent.length];//消息主体
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9503.getVEHICLE_NO ().getBytes ("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace ();
        }
        // The plate's GBK bytes start the 21-byte field, and shorter plates leave the rest zero.
        // The encoding must be at most 21 bytes, because the colour sits at 21.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);//车牌号

        byte vehicle_Color = body9503.getVEHICLE_COLOR ();
        body[21] = vehicle_Color;//车牌颜色

        body[22] = (byte)0x95;
        body[23] = 0x03;

        // 9 = 4 sequence + 1 priority + 4 length bytes ahead of the content, so 10 content bytes
        // give 19.
        byte[] data_Length = BytesUtil.int2bytes4(9 + msgContent.length);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);

        byte[] msgSequence = BytesUtil.int2bytes4(body9503.getMsg_Sequence ());
        msgSequence = BytesUtil.getBigDWord(0, msgSequence);
        System.arraycopy(msgSequence, 0, body, 28, msgSequence.length);//消息序号

        byte msgPriority = body9503.getMsg_Priority ();
        body[32] = msgPriority;//消息优先级

        byte[] msgLength = BytesUtil.int2bytes4(msgContent.length);
        msgLength = BytesUtil.getBigDWord(0, msgLength);
        System.arraycopy(msgLength, 0, body, 33, msgLength.length);//信息内容长度

        System.arraycopy(msgContent, 0, body, 37, msgContent.length);//信息内容

        //4、组包消息尾 （crc16校验）
        //5、组包为最终的byte[]进行发送

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // Zero placeholders reserve the start, CRC and end positions, so the CRC is computed
            // over an array of final unescaped length.
            bos.write(0);//头标识占位
            bos.write(head);
            bos.write(body);
            bos.write(0);//CRC占位
            bos.write(0);//CRC占位
            bos.write(0);//尾标识占位

            byte[] bosBytes = bos.toByteArray();
            byte[] CRCCode = T809_Util.check(bosBytes);
            // The CRC fills the two bytes just before the end placeholder, indices length-3 and
            // length-2.
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            //需要进行消息转义
            mes = T809_Util.escapeData(bosBytes);

            // The markers are set after escaping and indexed on the escaped array, so escapeData
            // never sees them, whatever length it returns.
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
        log.debug("下发车辆报文请求" + BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
