/*
 * Decodes and encodes the 0x120D sub-message, a vehicle electronic waybill report carried under
 * business type 0x1200. getBody reads plate, colour, sub-type, length and waybill length from
 * fixed offsets, then takes every byte from offset 32 to the end as GBK waybill text. packData
 * first encodes the waybill to GBK, sizes the header and body from its byte count and fills them.
 * It then appends a CRC, escapes the frame and sets the 0x5B/0x5D markers. Unlike the fixed 0x120C
 * body, every length here grows with the waybill.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x120D;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上报 车辆电子运单信息消息
 */
public class T809_0x120D_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x120D_Process.class);


    /**
     * 获取消息体实体对象，并将数据赋值
     *
     * @param header 消息头对象
     * @param data   消息体字节数组
     * @return 返回消息体对象
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        // The waybill text is cut by the array's length, not by the waybill length field, so
        // everything after offset 32 becomes text. For example, a 40-byte body yields 8 bytes of
        // text whatever the field says.
        T809_0x120D body = new T809_0x120D();
        //车牌号
        byte[] VEHICLE_NO =BytesUtil.cutBytes(0, 21, data);
        //车牌颜色
        byte VEHICLE_COLOR=BytesUtil.getByte(21, data);
        // 信息子类型标识
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        // 信息长度
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // 电子运单长度
        byte[] eWaybill_Length=BytesUtil.cutBytes(28, 4, data);
        //电子运单信息
        byte[] eWaybill_Info=BytesUtil.cutBytes(32, data.length-32, data);

        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setEwaybill_Length(BytesUtil.parseBytesToInt(eWaybill_Length));
        try {
            body.setEwaybill_Info(new String(eWaybill_Info, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
    	// The cast requires the message body to be a T809_0x120D; any other body type throws
    	// ClassCastException.
    	T809_0x120D body120D = (T809_0x120D)message.getMessageBody();
        byte[] head = new byte[22];
        
        //电子运单信息
        byte[] ewayBillInfo = null;
		try {
			// The waybill is encoded first because its byte count drives the frame size, the body
			// size and both length fields below.
			ewayBillInfo = body120D.getEwaybill_Info().getBytes("gbk");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
        //数据长度
        byte[] datalength = BytesUtil.int2bytes4(58 +  ewayBillInfo.length);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        //报文序列号 (MSG_SN) 第1步
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());        
    	// The serial number is written in the reverse of int2bytes4's byte order rather than
    	// through getBigDWord.
    	head[4] = MSG_SN[3];
    	head[5] = MSG_SN[2];
    	head[6] = MSG_SN[1];
    	head[7] = MSG_SN[0];
        //业务数据类型标识 0x1200
        head[8] = 0x12;
        head[9] = 0x00;
        //上级平台提供的平台唯一编成码 第2步
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        //协议版本号 第3步
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        //加密标识，未加密 ENCRYPTFLAG， 0  第4步
        head[17] = 0x0;
        //加密秘钥                    第5步
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        
        //消息体
        byte[] body = new byte[32 +  ewayBillInfo.length];
        
        //车牌号
        byte[] vehicle_No = null;
		try {
			vehicle_No = body120D.getVEHICLE_NO().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		//车牌颜色
		byte vehicle_Color = body120D.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		//信息子类型标识
        body[22] = 0x12;
        body[23] = 0x0D;
        //信息长度
        byte[] data_Length = BytesUtil.int2bytes4(4 + ewayBillInfo.length);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		//电子运单长度
        byte[] ewayBillLength = BytesUtil.int2bytes4(ewayBillInfo.length);
        ewayBillLength = BytesUtil.getBigDWord(0, ewayBillLength);
        System.arraycopy(ewayBillLength, 0, body, 28, ewayBillLength.length);       
		//电子运单信息
		System.arraycopy(ewayBillInfo, 0, body, 32, ewayBillInfo.length);     
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // 头标识位占位
            bos.write(0x00);
            bos.write(head);
            bos.write(body);
            bos.write(0x00);
            bos.write(0x00);
            bos.write(0x00);

            byte[] bosBytes = bos.toByteArray();
            // The CRC is computed over the whole array, placeholders included, and written before
            // escaping. The markers are set after escaping, so they are not escaped.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            mes = T809_Util.escapeData(bosBytes);
            // 头标识位0x5B，尾标识位0x5D
            mes[0] = 0x5B;
            mes[mes.length - 1] = 0x5D;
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
        log.debug("主动上报车辆电子运单信息消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
