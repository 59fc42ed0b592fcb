/*
 * Decodes and encodes a T809 message of sub-business type 0x920A whose body ends at its data
 * length field. getBody reads plate, color, type word and length from fixed offsets of the body
 * bytes. packData builds a 22-byte header and a 28-byte body and reserves start, CRC and end slots
 * around them. It fills the CRC from T809_Util.check, escapes with T809_Util.escapeData and writes
 * the 0x5b/0x5d flags last. All varying header fields, including the three version bytes, come
 * from the message's T809_MessageHeader.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x920A;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * packData casts the body to T809_0x920A, so B must in practice be that type when packing, or a
 * ClassCastException follows.
 */
public class T809_0x920A_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x920A_Process.class);

    /**
     * data must start at the plate and hold at least 28 bytes: plate 0-20, color 21, type 22-23,
     * length 24-27. The header argument is unused.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x920A body = new T809_0x920A();
        // vehicle plate, 21 bytes
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        // vehicle color
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        // sub-business data type
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        // length of the following data
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // On a missing GBK charset only a warning is logged; the plate stays unset while color,
        // type and length are still set.
        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        // The length is stored as read, and nothing past offset 27 is examined whatever its value.
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));

        return body;
    }

    /**
     * The frame size is fixed at 54 = 1 start slot + 22 header + 28 body + 3 trailing slots,
     * counted before escaping.
     */
    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x920A body920A = (T809_0x920A) message.getMessageBody();
        // header, 22 bytes
        byte[] head = new byte[22];
        byte[] datalength = BytesUtil.int2bytes4(54);// total message length
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        // The four serial number bytes are copied in reverse order by hand, not through
        // getBigDWord.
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
        // The flag array is expected to be 3 bytes so that it fills offsets 14-16 and leaves 17
        // for the encrypt flag.
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);// protocol version
        head[17] = 0x00;// ENCRYPT_FLAG
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());// encryption key
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        // body, 28 bytes
        byte[] body = new byte[28];
        // The GBK-encoded plate must fit the 21-byte field starting at 0; unused trailing bytes
        // stay zero.
        byte[] vehicle_No = null;
        try {
            vehicle_No = body920A.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body920A.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
        body[22] = (byte) 0x92;// sub-business type
        body[23] = 0x0A;
        // Zero, because no data follows the length field in this body.
        byte[] data_Length = BytesUtil.int2bytes4(0);// length of the following data
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] mes = null;
        try {
            // Index 0 and the last three entries are placeholders: start flag, two CRC bytes and
            // end flag, so the buffer has its final size before check runs.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);// CRC placeholder
            bos.write(0);
            bos.write(0);
            byte[] bosBytes = bos.toByteArray();
            // The CRC is computed over the full buffer including the zeroed slots, and its first
            // two bytes land just before the end slot.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            // Flags are set on the escaped array's first and last entries, after escaping, so they
            // are never passed through escapeData.
            mes = T809_Util.escapeData(bosBytes);
            mes[0] = 0x5b;// start flag
            mes[mes.length - 1] = 0x5d;// end flag
        } catch (IOException e) {
            // ByteArrayOutputStream inherits the IOException declaration; should it arise, mes
            // remains null and null is returned.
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
        // Logs the final escaped frame in hex at debug level.
        log.debug("\u4e0a\u62a5\u9a7e\u9a76\u5458\u8eab\u4efd\u4fe1\u606f\u8bf7\u6c42" + BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
