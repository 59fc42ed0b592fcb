/*
 * Decodes and encodes a T809 message whose body carries a vehicle plate, a color, a sub-business
 * type word, a data length and a one-byte result. getBody reads fixed offsets of the body bytes
 * into a T809_0x9209 object. packData works the other way: it builds a 22-byte header and a
 * 29-byte body, wraps them in a leading slot and three trailing slots, and fills two CRC bytes
 * from T809_Util.check. It then escapes the frame with T809_Util.escapeData and only then writes
 * the 0x5b and 0x5d flags. Serial number, center ID and encryption key come from the message's
 * T809_MessageHeader, so the header must be of that type.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9209;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * B is only a type parameter; packData casts the body to T809_0x9209, so a message carrying any
 * other body type fails with ClassCastException.
 */
public class T809_0x9209_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9209_Process.class);

    /**
     * Expects data to start at the plate field and hold at least 29 bytes: plate 0-20, color 21,
     * type 22-23, length 24-27, result 28. The header argument is not read.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9209 body = new T809_0x9209();
        // vehicle plate, 21 bytes
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        // vehicle color
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        // sub-business data type
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        // length of the following data
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // result, 1 byte
        byte result = BytesUtil.getByte(28, data);
        // If GBK is unavailable the warning is logged, the plate stays unset and the other fields
        // are still filled. The 21 bytes are decoded whole, so zero bytes padding a short plate
        // remain in the string.
        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        // The length is stored as received; the result byte is always taken from offset 28
        // whatever this value says.
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setResult(result);

        return body;
    }

    /**
     * The frame has a fixed size, so the total length in the header is a constant and no field
     * depends on the body contents except plate, color and result.
     */
    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x9209 body9209 = (T809_0x9209) message.getMessageBody();
        // header, 22 bytes
        byte[] head = new byte[22];
        // 55 = 1 start slot + 22 header + 29 body + 2 CRC + 1 end slot, counted before escaping.
        byte[] datalength = BytesUtil.int2bytes4(55);// total message length
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        // The serial number bytes are placed by hand in reverse order, while the other 4-byte
        // fields go through getBigDWord.
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());// message serial number
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        head[8] = (byte) 0x92;// message ID
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length); // center ID
        // protocol version 1.0.0
        head[14] = 0x01;
        // Version bytes 14-16 are constants here and are not read from the message header.
        head[15] = 0x00;
        head[16] = (byte) 0x00;
        head[17] = 0x00;// ENCRYPT_FLAG
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());// encryption key
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        // body, 29 bytes
        byte[] body = new byte[29];
        // The GBK plate is copied from offset 0 and must fit the 21-byte field; a shorter plate
        // leaves zeros after it, since a new byte array starts zeroed.
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9209.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body9209.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = (byte) 0x92;// sub-business type
        body[23] = 0x09;
        // The value 1 counts only the result byte at offset 28 that follows the length field.
        byte[] data_Length = BytesUtil.int2bytes4(1);// length of the following data
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        byte result = body9209.getResult();
        body[28] = result;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // The leading zero reserves index 0 for the start flag, and the three trailing zeros
            // reserve two CRC bytes plus the end-flag slot, so the CRC is computed on a buffer
            // already at full length.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);// CRC placeholder
            bos.write(0);
            bos.write(0);
            byte[] bosBytes = bos.toByteArray();
            // check receives the whole buffer, reserved slots included; only its first two bytes
            // are stored, at length-3 and length-2.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            // The flags are written after escapeData, onto the first and last entries of its
            // result, so escaping must keep both end slots in place.
            mes = T809_Util.escapeData(bosBytes);
            mes[0] = 0x5b;// start flag
            mes[mes.length - 1] = 0x5d;// end flag
        } catch (IOException e) {
            // write(byte[]) is declared to throw IOException; if it did, mes would stay null and
            // be returned as such.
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
        // Dumps the escaped frame as hex at debug level.
        log.debug("\u53d6\u6d88\u7533\u8bf7\u4ea4\u6362\u6307\u5b9a\u8f66\u8f86\u5b9a\u4f4d\u4fe1\u606f\u5e94\u7b54\u6d88\u606f" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
