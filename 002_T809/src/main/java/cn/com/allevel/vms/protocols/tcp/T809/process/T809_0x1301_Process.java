/*
 * Decodes and encodes the 0x1301 platform inspection message carried under business type 0x1300.
 * getBody reads the sub-type and length from the start of the body and keeps the remaining bytes
 * raw. It also parses those bytes as object type, a 12-byte object ID, info ID, info length and
 * GBK content. packData builds the same layout from a T809_0x1301, sizing header and body from the
 * GBK-encoded content. It then appends a CRC, escapes the frame and sets the 0x5B/0x5D markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1301;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 平台查岗
 *
 */
public class T809_0x1301_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1301_Process.class);


    /**
     * 获取消息体实体对象，并将数据赋值
     *
     * @param header 消息头对象
     * @param data   消息体字节数组
     * @return 返回消息体对象
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        // Unlike the 0x120C and 0x1300 parsers, the sub-type sits at offset 0 with nothing before
        // it. The layout is: type 0–1, length 2–5, object type 6, object ID 7–18, info ID 19–22,
        // info length 23–26, content from 27.
        T809_0x1301 body = new T809_0x1301();
        //信息子类型标识
        byte[] DATA_TYPE =BytesUtil.getWord(0, data);
        // 信息长度
        byte[] DATA_LENGTH=BytesUtil.cutBytes(2, 4, data);
        // 信息内容
        byte[] DATA = BytesUtil.cutBytes(6, data.length - 6, data);
        //对象类型
        byte object_Type =BytesUtil.getByte(6, data);
        // 对象Id
        byte[] object_Id = BytesUtil.cutBytes(7, 12, data);
        // 信息Id
        byte[] info_Id = BytesUtil.cutBytes(19, 4, data);
        // 信息长度
        byte[] info_Length = BytesUtil.cutBytes(23, 4, data);
        // 信息内容
        byte[] info_Content = BytesUtil.cutBytes(27, data.length - 27, data);

        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);
        body.setObject_Type(object_Type);
        try {
            body.setObject_Id(new String(object_Id, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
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
        // The cast requires the message body to be a T809_0x1301; any other body type throws
        // ClassCastException.
        T809_0x1301 body1301 = (T809_0x1301)message.getMessageBody();
        byte[] head = new byte[22];
        //信息内容
        byte[] infoContent = null;
		try {
			// The content is encoded first because its byte count sets the frame size, the body
			// size and both length fields.
			infoContent = body1301.getInfo_Content().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
        //数据长度
        byte[] datalength = BytesUtil.int2bytes4(53 + infoContent.length);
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
        //业务数据类型标识 0x1300
        head[8] = 0x13;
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
        byte[] body = new byte[27 + infoContent.length];
        
		//信息子类型标识
        body[0] = 0x13;
        body[1] = 0x01;
        //信息长度
        byte[] data_Length = BytesUtil.int2bytes4(21 + infoContent.length);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 2, data_Length.length);
        //对象类型
        byte objectType = body1301.getObject_Type();
        body[6] = objectType;
		//对象Id
		byte[] objectId = body1301.getObject_Id().getBytes();
		System.arraycopy(objectId, 0, body, 7, objectId.length);       
		//信息Id     
        byte[] infoId = BytesUtil.int2bytes4(body1301.getInfo_Id());
        infoId = BytesUtil.getBigDWord(0, infoId);
        System.arraycopy(infoId, 0, body, 19, infoId.length);        
        //信息长度 
        byte[] infoLength = BytesUtil.int2bytes4(infoContent.length);
        infoLength = BytesUtil.getBigDWord(0, infoLength);
        System.arraycopy(infoLength, 0, body, 23, infoLength.length);      
		//信息内容
		System.arraycopy(infoContent, 0, body, 27, infoContent.length);    
        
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
            // escaping. The markers are set after escaping, so they are not escaped, and the end
            // marker is found from mes.length.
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
        log.debug("平台查岗应答" + BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
