/*
 * Decodes and encodes the T809 body of data type 0x9504, which carries a plate number, a plate
 * colour and a single command byte. getBody reads the common plate, colour, type and length fields
 * at fixed offsets and takes the command from byte 28. packData builds a fixed-size unescaped
 * frame: a 22-byte header with message id 0x9500 and version bytes taken from the message header,
 * a 29-byte body and a CRC from T809_Util.check. The start and end markers are applied after
 * T809_Util.escapeData.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9504;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9504_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9504_Process.class);

    /**
     * The command byte is read at offset 28, the first byte of DATA, so the input is expected to
     * be at least 29 bytes long.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9504 body = new T809_0x9504();
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);

        //DATA
        byte command_Type = BytesUtil.getByte(28, data);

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
        body.setCommand_Type(command_Type);

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        //1、body属性要传的值
        T809_0x9504 body9504 = (T809_0x9504)message.getMessageBody();

        //2、组包消息头
        byte[] head = new byte[22];
        // 55 = 1 start + 22 header + 29 body + 2 CRC + 1 end; the value is constant because the
        // body has no variable part.
        int  dataLength = 55;//整个报文的字节长度

        byte[] datalength = BytesUtil.int2bytes4(dataLength);
        datalength = BytesUtil.getBigDWord(0, datalength);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());//消息流水号
        // Writes the serial number big-endian by copying int2bytes4's little-endian bytes in
        // reverse order.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];

        head[8] = (byte) 0x95;
        head[9] = 0x00;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid());//下级平台接入码
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);//因为int2bytes4得到的是小端模式，所以转成大端
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        // Copied at 14 with the array's own length while byte 17 is set separately, so the flag is
        // expected to be three bytes filling 14-16.
        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//版本标志
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17] = 0x00;

        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());//加密密钥
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //3、组包主体消息
        byte[] body = new byte[29];//消息主体
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9504.getVEHICLE_NO ().getBytes ("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace ();
        }
        // The plate's GBK encoding must be at most 21 bytes; shorter plates leave the rest of the
        // field zero.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);//车牌号

        byte vehicle_Color = body9504.getVEHICLE_COLOR ();
        body[21] = vehicle_Color;//车牌颜色

        // Data type 0x9504 goes at 22-23; the data length at 24-27 is 1, covering only the command
        // byte at 28.
        body[22] = (byte)0x95;
        body[23] = 0x04;

        byte[] data_Length = BytesUtil.int2bytes4(1);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);

        byte commandType = body9504.getCommand_Type ();
        body[28] = commandType;//命令字

        //4、组包消息尾 （crc16校验）
        //5、组包为最终的byte[]进行发送

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            // Placeholders reserve the start, two CRC and end positions before the CRC is
            // computed.
            bos.write(0);//头标识占位
            bos.write(head);
            bos.write(body);
            bos.write(0);//CRC占位
            bos.write(0);//CRC占位
            bos.write(0);//尾标识占位

            byte[] bosBytes = bos.toByteArray();
            byte[] CRCCode = T809_Util.check(bosBytes);
            // The CRC occupies the two bytes before the end placeholder.
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];

            //需要进行消息转义
            mes = T809_Util.escapeData(bosBytes);

            // The markers are written after escaping, on the escaped array's first and last index.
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
        log.debug("上报车辆行驶记录请求" + BytesUtil.bytesToHexString(mes));
        return mes;
    }
}
