/*
 * Decodes and builds the 0x1504 sub-message, whose data is a command type, a record length and a
 * GBK text record. getBody reads the common vehicle prefix, then from offset 28 a command-type
 * byte, a four-byte record length and the record text running to the end of the data. packData
 * sizes the frame from the GBK-encoded record and fills the 22-byte header, taking the version
 * flag from the incoming header. It then writes the body, adds the CRC, escapes the bytes and sets
 * the 0x5b/0x5d markers. Unlike the fixed-size sub-types, the frame length, the data length and
 * the body size all grow with the record.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1504;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 回传上报车辆行驶记录
 * 
 * @param <B>
 */
public class T809_0x1504_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1504_Process.class);
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x1504 body = new T809_0x1504();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // DATA keeps bytes 28 onward whole, and the three fields below are parsed out of those
        // same bytes.
        byte[] DATA = BytesUtil.cutBytes(28, data.length-28, data);
        
        byte command_Type = BytesUtil.getByte(28, data);
        // The declared record length at bytes 29 to 32 is stored as read. The record text is taken
        // as every byte from 33 to the end, not cut to this declared length.
        byte[] travelData_Length = BytesUtil.cutBytes(29, 4, data);
        byte[] travelData_Info = BytesUtil.cutBytes(33, data.length-33, data);
        
        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
        	log.warn("",e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        
        body.setCommand_Type(command_Type);
        body.setTravelData_Length(BytesUtil.parseBytesToInt(travelData_Length));
        try {
            // The record is decoded as GBK; if the charset is unsupported, the text stays unset.
            body.setTravelData_Info(new String(travelData_Info, "GBK"));
        } catch (UnsupportedEncodingException e) {
        	log.warn("",e);
        }

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1504 body1504 = (T809_0x1504) message.getMessageBody();

        byte[] head = new byte[22];
        // The record starts empty so that the length sums below still hold if encoding throws.
        byte[] travelDataInfo = new byte[0];
        try {
        	travelDataInfo = body1504.getTravelData_Info().getBytes("GBK");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        // The frame length is 59 plus the record: 1 start + 22 header + 33 fixed body bytes + 2
        // CRC + 1 end. For example, a 100-byte record gives 159.
        byte[] datalength = BytesUtil.int2bytes4(59+travelDataInfo.length);// 包长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());// 序列号
        // The bytes from int2bytes4 are stored in reverse order at header bytes 4 to 7.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        // Bytes 8 and 9 hold 0x1500; the sub-type 0x1504 goes in body bytes 22 and 23.
        head[8] = 0x15;// 业务类型标识
        head[9] = 0;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());// GNSS中心ID
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        // The version flag is copied from the incoming header starting at byte 14. Byte 17 is
        // zeroed after the copy, so it ends as zero whatever the flag held there.
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        // The 33 fixed bytes are plate (21), colour (1), sub-type (2), data length (4), command
        // type (1) and record length (4); the record follows them.
        byte[] body = new byte[33 + travelDataInfo.length];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body1504.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
        byte vehicle_Color = body1504.getVEHICLE_COLOR();
        body[21] = vehicle_Color;
		body[22] = 0x15;
		body[23] = 0x04;
		// 5 + L counts the command type, the record-length field and the record itself. For
		// example, a 100-byte record gives 105.
		byte[] data_Length = BytesUtil.int2bytes4(5 + travelDataInfo.length);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		
		byte commandType = body1504.getCommand_Type();
		body[28] = commandType;
		
		// The length written here is the GBK byte count, so it always equals the number of record
		// bytes copied at offset 33.
		byte[] travelDataLength = BytesUtil.int2bytes4(travelDataInfo.length);
		travelDataLength = BytesUtil.getBigDWord(0, travelDataLength);
        System.arraycopy(travelDataLength, 0, body, 29, 4);
        
        System.arraycopy(travelDataInfo, 0, body, 33, travelDataInfo.length);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // The leading zero and the three trailing zeros hold places for the start marker, the
            // two CRC bytes and the end marker.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0);
            bos.write(0);
            bos.write(0);

            byte[] bosBytes = bos.toByteArray();

            // The CRC is computed over the full buffer and placed in the second- and third-to-last
            // bytes.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            // The markers overwrite the first and last bytes of the escaped output. If an
            // IOException occurs, mes stays null and null is returned.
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
        log.debug("上报车辆行驶记录应答消息"+BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
