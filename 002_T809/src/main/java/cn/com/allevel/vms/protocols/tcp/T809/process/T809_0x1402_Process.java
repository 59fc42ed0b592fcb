/*
 * Handles the 0x1402 body: vehicle number, colour, data type and data length, then a payload of
 * warning source, warning type, 8-byte warning time, info ID, info length and GBK info content.
 * getBody slices these at fixed offsets. packData sizes the frame from the GBK byte length of the
 * content, lays out header and body, then adds the CRC, escaping and flags. strToDateLong_Ex turns
 * a yyyyMMddHHmmss string into epoch milliseconds, and main logs conversions for comparing time
 * encodings.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1402;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x1402_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1402_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1402 body = new T809_0x1402();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
        // Payload offsets are source 28, type 29–30, time 31–38, info ID 39–42, info length 43–46
        // and content from 47 to the end.
        byte warn_Src = BytesUtil.getByte(28, data);
        byte[] warn_Type = BytesUtil.getWord(29, data);
        byte[] warn_Time = BytesUtil.cutBytes(31, 8, data);
        byte[] info_Id = BytesUtil.cutBytes(39, 4, data);
        byte[] info_Length = BytesUtil.cutBytes(43, 4, data);
        // The content is every byte after 47; it is not limited by the info length read at 43–46.
        byte[] info_Content = BytesUtil.cutBytes(47, data.length - 47, data);

        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        body.setWarn_Src(warn_Src);
        body.setWarn_Type(BytesUtil.parseBytesToShort(warn_Type));
        // The eight time bytes are read as a long by parseBytesToLong; packData writes this field
        // with longToByteArray.
        body.setWarn_Time(BytesUtil.parseBytesToLong(warn_Time));
        body.setInfo_Id(BytesUtil.parseBytesToInt(info_Id));
        body.setInfo_Length(BytesUtil.parseBytesToInt(info_Length));
        try {
            body.setInfo_Content(new String(info_Content, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1402 body1402 = (T809_0x1402) message.getMessageBody();
        byte[] head = new byte[22];
        byte[] infoContent = null;
        try {
            // The GBK byte count, not the character count, drives every length below, and a
            // Chinese character takes two bytes in GBK.
            infoContent = body1402.getInfo_Content().getBytes("gbk");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // total frame length: start flag + header + body + CRC + end flag
        byte[] datalength = BytesUtil.int2bytes4(73 + infoContent.length);
        // With 10 content bytes, the frame length is 73 + 10 = 83: 1 start + 22 header + 57 body +
        // 2 CRC + 1 end.
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        head[8] = 0x14;
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        log.debug(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid() + "____________________--------------------");
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        // Byte 17 is zeroed after the version flag is copied at offset 14.
        head[17] = 0x0;
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        // The body is 47 fixed bytes plus the content; the payload part from byte 28 is 19 bytes
        // plus the content length.
        byte[] body = new byte[(21 + 1 + 1 + 1 + 4 + 1 + 2 + 8 + 4 + 4 + infoContent.length)];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body1402.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body1402.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = 0x14;
        body[23] = 0x02;
        // With 10 content bytes this is 29: source 1 + type 2 + time 8 + ID 4 + length 4 + content
        // 10.
        byte[] data_Length = BytesUtil.int2bytes4(19 + infoContent.length);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        byte warnSrc = body1402.getWarn_Src();
        body[28] = warnSrc;
        // The warning type goes straight from int2bytes2 into 29–30, and the time straight from
        // longToByteArray into 31–38, without getBigDWord.
        byte[] warnType = BytesUtil.int2bytes2(body1402.getWarn_Type());
        System.arraycopy(warnType, 0, body, 29, warnType.length);
        byte[] warnTime = BytesUtil.longToByteArray(body1402.getWarn_Time());
        System.arraycopy(warnTime, 0, body, 31, warnTime.length);
        byte[] infoId = BytesUtil.int2bytes4(body1402.getInfo_Id());
        infoId = BytesUtil.getBigDWord(0, infoId);
        System.arraycopy(infoId, 0, body, 39, infoId.length);
        // The info length field is recomputed from the encoded content; the body object's own info
        // length is never read here.
        byte[] infoLength = BytesUtil.int2bytes4(infoContent.length);
        infoLength = BytesUtil.getBigDWord(0, infoLength);
        System.arraycopy(infoLength, 0, body, 43, infoLength.length);
        System.arraycopy(infoContent, 0, body, 47, infoContent.length);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            int a = 0x0;
            bos.write(a);
            bos.write(head);
            bos.write(body);
            // These reserve two CRC slots and the end-flag slot.
            bos.write(a);
            bos.write(a);
            bos.write(a);
            byte[] bosBytes = bos.toByteArray();
            // The CRC covers the full buffer with zero placeholders and fills the two bytes before
            // the last; the flags then go on the ends of the escaped array.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            mes = T809_Util.escapeData(bosBytes);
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
        log.debug("上报报警信息消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

    /**
     * Parses in the JVM's default time zone with a new SimpleDateFormat each call; input that
     * fails to parse leaves the date null, so getTime then throws a NullPointerException.
     */
    public static long strToDateLong_Ex(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date strtodate = null;
        try {
            strtodate = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strtodate.getTime();
    }

    public static void main(String[] args) {
        // Logs epoch milliseconds from the deprecated Date constructor (year counted from 1900,
        // month zero-based) and from strToDateLong_Ex, then the bytes longToByteArray makes from a
        // fixed millisecond value.
        log.debug(new Date(110, 0, 10, 9, 7, 54).getTime());
        log.debug(strToDateLong_Ex("20100110090754"));
        byte[] warnTime = BytesUtil.longToByteArray(1263085674000L);
        log.debug(BytesUtil.bytesToHexString(warnTime));
    }
}
