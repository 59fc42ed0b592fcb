/*
 * Converts T809 sub-business message 0x9208 between a 29-byte body and a T809_0x9208 object ending
 * in a one-byte result. getBody reads fixed offsets, and packData assembles a complete frame.
 * packData writes the 22-byte header and the body between placeholder bytes, fills in the CRC,
 * escapes everything, and only then sets the 0x5B and 0x5D markers at the ends.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9208;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9208_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9208_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9208 body = new T809_0x9208();
        //解析子业务数据
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte result = BytesUtil.getByte(28, data);

        try {
            // The whole 21-byte field is decoded, so zero padding remains as NUL characters in the
            // plate.
            body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("", e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setResult(result);

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x9208 body9208 = (T809_0x9208) message.getMessageBody();
        //组装数据头
        byte[] head = new byte[22];
        // 55 is the unescaped frame length: 1 start placeholder + 22 header + 29 body + 2 CRC + 1
        // end placeholder.
        byte[] datalength = BytesUtil.int2bytes4(55);
        datalength = BytesUtil.getBigDWord(0, datalength);//业务数据长度高字在低地址
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        //报文序列号
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
        // The sequence bytes are stored in the reverse of int2bytes4's output order, unlike the
        // getBigDWord-handled fields.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        // The main message ID 0x9200 fills offsets 8-9, and the sub-type 0x9208 is carried in the
        // body at offsets 22-23.
        head[8] = (byte) 0x92;
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);//接入码
        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();
        // A three-byte version fills offsets 14-16. Offset 17 is set immediately after, so a
        // longer version would lose its fourth byte.
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);//版本号
        head[17] = 0x00;//加密标识
        //构造加密密钥
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //组装数据体
        byte[] body = new byte[29];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9208.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The GBK plate bytes must number at most 21 to remain within offsets 0-20.
        System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);//车牌号码
        byte vehicle_Color = body9208.getVEHICLE_COLOR();
        body[21] = vehicle_Color;//车牌颜色
        //子业务类型
        body[22] = (byte) 0x92;
        body[23] = 0x08;
        //数据长度
        byte[] data_Length = BytesUtil.int2bytes4(1);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        //应答结果
        byte result = body9208.getResult();
        body[28] = result;
        //全部拼接成报文

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;

        try {
            // This zero only keeps index 0 free for the start marker set after escaping.
            bos.write(0);
            bos.write(head);
            bos.write(body);
            bos.write(0x00);
            bos.write(0x00);
            bos.write(0x00);//计算CRC的预留位置
            byte[] bosBytes = bos.toByteArray();
            //crc 校验
            byte[] CRCCode = T809_Util.check(bosBytes);
            bosBytes[bosBytes.length - 3] = CRCCode[0];
            bosBytes[bosBytes.length - 2] = CRCCode[1];
            //转义
            mes = T809_Util.escapeData(bosBytes);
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
        log.debug("取消申请交换指定车辆定位信息应答消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
