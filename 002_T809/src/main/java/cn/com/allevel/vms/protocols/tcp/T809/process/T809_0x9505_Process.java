/*
 * Decodes and encodes the T809 body of data type 0x9505: a plate and colour plus a block of access
 * parameters. These are an authentication code, access point name, user name, password, server
 * address, TCP and UDP ports and an end time. getBody reads each one at a fixed offset inside a
 * 145-byte data block starting at 28, and packData writes the same offsets into a 173-byte body.
 * Framing matches the 0x9504 processor: a 22-byte header with message id 0x9500, a CRC from
 * T809_Util.check before the end byte, T809_Util.escapeData, then 0x5b and 0x5d set on the escaped
 * array.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9505;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9505_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9505_Process.class);

    /**
     * Field offsets: auth code 28-37, access point 38-57, user 58-106, password 107-128, server IP
     * 129-160, TCP port 161-162, UDP port 163-164, end time 165-172. Input is therefore expected
     * to be at least 173 bytes long.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9505 body = new T809_0x9505();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

        //DATA
        byte[] authenication_Code = BytesUtil.cutBytes(28, 10, data);
        byte[] access_Point_Name = BytesUtil.cutBytes(38, 20, data);
        byte[] userName = BytesUtil.cutBytes(58, 49, data);
        byte[] passWord = BytesUtil.cutBytes(107, 22, data);
        byte[] server_Ip = BytesUtil.cutBytes(129, 32, data);
        byte[] tcp_Port = BytesUtil.getWord(161, data);
        byte[] udp_Port = BytesUtil.getWord(163, data);
        byte[] end_Time = BytesUtil.cutBytes(165, 8, data);

        //公共属性
        try {
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setDATA(DATA);

        //私有属性
        try {
            body.setAccess_Point_Name(new String(access_Point_Name, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        // The authentication code is kept as its 10 raw bytes and is not decoded into text.
        body.setAuthenication_Code(authenication_Code);
        try {
            body.setUserName(new String(userName, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        try {
            // Password and server IP are decoded as US-ASCII, the other text fields as GBK. Each
            // string is built from the full fixed slice, so zero padding is kept.
            body.setPassWord(new String(passWord, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        try {
            body.setServer_Ip(new String(server_Ip, "US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setTcp_Port(BytesUtil.parseBytesToShort(tcp_Port));
        body.setUdp_Port(BytesUtil.parseBytesToShort(udp_Port));
        // The 8 bytes at 165 become the end time through parseBytesToLong.
        body.setEnd_Time(BytesUtil.parseBytesToLong(end_Time));

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        //1、body属性要传的值
        T809_0x9505 body9505 = (T809_0x9505)message.getMessageBody();

        //2、组包消息头
        byte[] head = new byte[22];
        // 199 = 1 start + 22 header + 173 body + 2 CRC + 1 end.
        int  dataLength = 199;//整个报文的字节长度

        byte[] datalength = BytesUtil.int2bytes4(dataLength);
        datalength = BytesUtil.getBigDWord(0, datalength);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//消息流水号
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        head[8] = (byte) 0x95;
        head[9] = 0x00;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());//下级平台接入码
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//版本标志
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //3、组包主体消息
        byte[] body = new byte[173];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9505.getVEHICLE_NO ().getBytes ("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace ();
        }
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);//车牌号

        byte vehicle_Color = body9505.getVEHICLE_COLOR ();
        body[21] = vehicle_Color;//车牌颜色

        body[22] = (byte)0x95;
        body[23] = 0x05;

        // 145 is the data block size: 10 + 20 + 49 + 22 + 32 + 2 + 2 + 8. That makes 28 + 145 fill
        // the 173-byte body exactly.
        byte[] data_Length = BytesUtil.int2bytes4(145);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);

        byte[] authenicationCode = body9505.getAuthenication_Code();
        // Copied with its own length, so it must be at most 10 bytes to leave the access point
        // name at 38 intact.
        System.arraycopy(authenicationCode, 0, body, 28, authenicationCode.length);
        // The access point and user names are GBK, as getBody decodes them; password and IP use
        // the platform default charset and are decoded as US-ASCII.
        byte[] accessPointName = null;
        byte[] userName = null;
        try {
            accessPointName = body9505.getAccess_Point_Name().getBytes("GBK");
            userName = body9505.getUserName().getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Each text field is written at its start offset and left zero-padded to its slot size
        // (20, 49, 22 and 32 bytes), so each encoding must fit its slot.
        System.arraycopy(accessPointName, 0, body, 38, accessPointName.length);
        System.arraycopy(userName, 0, body, 58, userName.length);
        byte[] password = body9505.getPassWord().getBytes();
        System.arraycopy(password, 0, body, 107, password.length);
        byte[] serverIp = body9505.getServer_Ip().getBytes();
        System.arraycopy(serverIp, 0, body, 129, serverIp.length);

        // Ports are the two bytes from int2bytes2 with no getBigDWord step. For a round trip their
        // byte order has to match what parseBytesToShort reads in getBody.
        byte[] tcpPort = BytesUtil.int2bytes2(body9505.getTcp_Port());
        System.arraycopy(tcpPort, 0, body, 161, tcpPort.length);
        byte[] udpPort = BytesUtil.int2bytes2(body9505.getUdp_Port());
        System.arraycopy(udpPort, 0, body, 163, udpPort.length);
        // The 8-byte end time fills 165-172, the last bytes of the body.
        byte[] endTime = BytesUtil.longToByteArray(body9505.getEnd_Time());
        System.arraycopy(endTime, 0, body, 165, endTime.length);

        //4、组包消息尾 （crc16校验）
        //5、组包为最终的byte[]进行发送

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // Placeholders reserve the start, CRC and end positions so the CRC covers an array of
            // final unescaped length.
            bos.write(0);//头标识占位
            bos.write(head);
            bos.write(body);
            bos.write(0);//CRC占位
            bos.write(0);//CRC占位
            bos.write(0);//尾标识占位

            byte[] bosBytes = bos.toByteArray();
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            //需要进行消息转义
            mes = T809_Util.escapeData(bosBytes);

            // The markers are applied after escaping, at the escaped array's ends.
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
        log.debug("车辆应急接入平台监管请求" + BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
