/*
 * Decodes and encodes a T809 message of sub-business type 0x9301 carrying an object type, a
 * 12-byte object ID, an info ID and variable-length GBK info content. getBody reads fixed offsets
 * of data and keeps both the raw bytes from offset 6 and the parsed sub-fields. packData sizes the
 * header's total length, the data length field and the body from the encoded content length. It
 * then frames the message like the fixed-size ones: start slot, 22-byte header, body, two CRC
 * bytes from T809_Util.check and an end slot. The frame is escaped by T809_Util.escapeData before
 * the 0x5b/0x5d flags are written.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9301;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * packData casts the body to T809_0x9301, so B must be that type whenever a message is packed.
 */
public class T809_0x9301_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9301_Process.class);

    /**
     * data must begin at the type word and hold at least 27 bytes. DATA overlaps the sub-fields:
     * it is the raw copy of bytes 6 onward, and object type, ID, info ID, length and content are
     * parsed again from those same bytes. The header argument is unused.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9301 body = new T809_0x9301();
        byte[] DATA_TYPE = BytesUtil.getWord(0, data);// 0-1 WORD
        byte[] DATA_LENGTH = BytesUtil.cutBytes(2, 4, data);// 2-5 DWORD
        byte[] DATA = BytesUtil.cutBytes(6, data.length - 6, data);// 6 to end
        byte object_Type = BytesUtil.getByte(6, data);// object type, 6 BYTE
        byte[] object_Id = BytesUtil.cutBytes(7, 12, data);// object ID, 7-18 STRING
        byte[] info_Id = BytesUtil.cutBytes(19, 4, data);// info ID, 19-22 DWORD
        byte[] info_Length = BytesUtil.cutBytes(23, 4, data);// info length, 23-26 DWORD
        // The content runs to the end of data, not for info_Length bytes; with 30 bytes of data it
        // is bytes 27-29.
        byte[] info_Content = BytesUtil.cutBytes(27, data.length - 27, data);// info content, 27 to end
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        body.setObject_Type(object_Type);
        try {
            // The 12 ID bytes are decoded whole, so zero padding stays in the string; a decoding
            // failure only logs and leaves the ID unset.
            body.setObject_Id(new String(object_Id, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setInfo_Id(BytesUtil.parseBytesToInt(info_Id));
        body.setInfo_Length(BytesUtil.parseBytesToInt(info_Length));
        try {
            // The content is decoded as GBK; on failure it stays unset and the body is still
            // returned.
            body.setInfo_Content(new String(info_Content, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        // Worked example with content "abc" (3 GBK bytes): total length 53+3=56 (1+22+30+3), data
        // length 21+3=24, and a body of 27+3=30 bytes.
        T809_0x9301 body9301 = (T809_0x9301) message.getMessageBody();
        // header, 22 bytes
        byte[] head = new byte[22];
        // The content is encoded once as GBK, and its byte count drives both length fields and the
        // body size.
        byte[] infoContent = null;
        try {
            infoContent = body9301.getInfo_Content().getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 53 = 1 start slot + 22 header + 27 fixed body bytes + 3 trailing slots.
        byte[] datalength = BytesUtil.int2bytes4(53 + infoContent.length);// total message length
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        // Serial number bytes are reversed by hand, while the other 4-byte fields use getBigDWord.
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());// message serial number
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        head[8] = (byte) 0x93;// message ID
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length); // center ID
        // The version bytes come from the header and are expected to be 3 bytes, filling offsets
        // 14-16.
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);// protocol version
        head[17] = 0x00;// ENCRYPT_FLAG
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());// encryption key
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        // body, 27 bytes plus info content
        byte[] body = new byte[27 + infoContent.length];
        body[0] = (byte) 0x93;// sub-business type
        body[1] = 0x01;
        // 21 = object type (1) + object ID (12) + info ID (4) + info length (4), plus the content
        // bytes after them.
        byte[] data_Length = BytesUtil.int2bytes4(21 + infoContent.length);// length of the following data
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 2, data_Length.length);
        byte objectType = body9301.getObject_Type();
        body[6] = objectType;
        // getBytes() with no argument uses the platform default charset; the ID must fit the 12
        // bytes at 7-18, and a shorter one leaves zeros.
        byte[] objectId = body9301.getObject_Id().getBytes();
        System.arraycopy(objectId, 0, body, 7, objectId.length);
        byte[] infoId = BytesUtil.int2bytes4(body9301.getInfo_Id());
        infoId = BytesUtil.getBigDWord(0, infoId);
        System.arraycopy(infoId, 0, body, 19, infoId.length);
        // The info length field is the encoded byte count, not getInfo_Length(), so it always
        // matches the content actually written.
        byte[] infoLength = BytesUtil.int2bytes4(infoContent.length);
        infoLength = BytesUtil.getBigDWord(0, infoLength);
        System.arraycopy(infoLength, 0, body, 23, infoLength.length);
        // The content fills the body exactly from offset 27 to its end, because the array was
        // sized as 27 plus its length.
        System.arraycopy(infoContent, 0, body, 27, infoContent.length);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // A zero at index 0 and three trailing zeros reserve the start flag, two CRC bytes and
            // the end flag, so check sees a buffer of final length.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);// CRC placeholder
            bos.write(0);
            bos.write(0);
            byte[] bosBytes = bos.toByteArray();
            // The CRC covers the whole buffer including the placeholders; its first two bytes are
            // stored at length-3 and length-2.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            // Flags are written onto the escaped array's ends after escaping, so they are not run
            // through escapeData.
            mes = T809_Util.escapeData(bosBytes);
            mes[0] = 0x5b;// start flag
            mes[mes.length - 1] = 0x5d;// end flag
        } catch (IOException e) {
            // write(byte[]) declares IOException; if it were thrown, mes would stay null and null
            // would be returned.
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
        // Logs the escaped frame as hex at debug level.
        log.debug("\u5e73\u53f0\u67e5\u5c97\u8bf7\u6c42" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
