/*
 * Decodes and encodes the 0x120C sub-message, a driver identity report carried under business type
 * 0x1200. getBody slices a fixed 304-byte body into plate, colour, sub-type, length, driver name,
 * ID number, licence number and organisation name, and sets them on a T809_0x120C. packData goes
 * the other way: it builds a 22-byte header and a zero-padded 304-byte body, appends a CRC,
 * escapes the frame and sets the 0x5B/0x5D markers. Both methods rely on the same offsets, so
 * moving a field means changing both.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x120C;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上报 驾驶员身份信息消息
 */
public class T809_0x120C_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x120C_Process.class);


    /**
     * 获取消息体实体对象，并将数据赋值
     *
     * @param header 消息头对象
     * @param data   消息体字节数组
     * @return 返回消息体对象
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        // The offsets are fixed and match packData's layout: plate 0–20, colour 21, sub-type
        // 22–23, length 24–27, name 28–43, ID 44–63, licence 64–103, organisation 104–303.
        T809_0x120C body = new T809_0x120C();
        //车牌号
        byte[] VEHICLE_NO =BytesUtil.cutBytes(0, 21, data);
        //车牌颜色
        byte VEHICLE_COLOR=BytesUtil.getByte(21, data);
        // 信息子类型标识
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        // 信息长度
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        // 驾驶员姓名
        byte[] driver_Name=BytesUtil.cutBytes(28, 16, data);
        //驾驶员身份证编码
        byte[] driver_Id=BytesUtil.cutBytes(44, 20, data);
        //从业资格证编码
        byte[] licence=BytesUtil.cutBytes(64, 40, data);
        //所属机构名称
        byte[] org_Name=BytesUtil.cutBytes(104, 200, data);

        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        try {
            body.setDriver_Name(new String(driver_Name, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        try {
            // ID and licence numbers are read as US-ASCII, while the names and the organisation
            // are read as GBK.
            body.setDriver_Id(new String(driver_Id, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        try {
            body.setLicence(new String(licence, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        try {
            body.setOrg_Name(new String(org_Name, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
    	// The cast requires the message body to be a T809_0x120C; any other body type throws
    	// ClassCastException here.
    	T809_0x120C body120C = (T809_0x120C)message.getMessageBody();
        byte[] head = new byte[22];

        //数据长度
        byte[] datalength = BytesUtil.int2bytes4(330);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        //报文序列号 (MSG_SN) 第1步
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());        
    	// The serial number's four bytes are written in the reverse of int2bytes4's order, while
    	// the other 4-byte fields here go through getBigDWord instead.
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
        //协议版本号 1.0.0 第3步，加密标识 未加密 第4步
        head[14] = (byte)0x1;
        head[15] = (byte)0x0;
        head[16] = (byte)0x0;
        head[17] = (byte)0x0;
        //加密秘钥                    第5步
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);
        
        //消息体
        byte[] body = new byte[304];
        
        //车牌号
        byte[] vehicle_No = null;
		try {
			vehicle_No = body120C.getVEHICLE_NO().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The plate, ID and licence are copied at their own length, so text longer than its slot
		// runs into the next field; the two names are cut to their slots. Shorter text leaves zero
		// padding behind it.
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		//车牌颜色
		byte vehicle_Color = body120C.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		//信息子类型标识
        body[22] = 0x12;
        body[23] = 0x0C;
        //信息长度
        byte[] data_Length = BytesUtil.int2bytes4(276);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		//驾驶员姓名
        byte[] driverName = null;
		try {
			driverName = body120C.getDriver_Name().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		System.arraycopy(driverName, 0, body, 28, Math.min(driverName.length, 16));
		//驾驶员身份证编码
		byte[] driverId = body120C.getDriver_Id().getBytes();
		System.arraycopy(driverId, 0, body, 44, driverId.length);
		//从业资格证编码
		byte[] licence = body120C.getLicence().getBytes();
		System.arraycopy(licence, 0, body, 64, licence.length);
		//所属机构名称
		byte[] orgName = null;
		try {
			orgName = body120C.getOrg_Name().getBytes("gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} 
		System.arraycopy(orgName, 0, body, 104, Math.min(orgName.length, 200));        
        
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
            // check receives the whole assembled array, placeholders included. Its two result
            // bytes go into the slots just before the end placeholder.
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            // The CRC is filled in before escaping, and the markers are written only after
            // escaping, so they are not themselves escaped. The end marker is indexed from
            // mes.length because escaping can change the array length.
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
        log.debug("主动上报驾驶员身份信息消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
