/*
 * Converts T809 sub-business message 0x9206 between a 29-byte body and a T809_0x9206 object.
 * getBody reads the fields at fixed offsets, and packData assembles a complete frame. packData
 * writes a 22-byte header and the body between placeholder bytes, then fills in the CRC, escapes
 * the bytes, and finally sets the 0x5B and 0x5D end markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9206;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9206_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9206_Process.class);
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9206 body = new T809_0x9206();
        //解析子业务数据
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
        byte[] DATA_TYPE = BytesUtil.getWord(22, data);
        byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
        byte Reason_Code = BytesUtil.getByte(28, data);

        try {
            // The full 21-byte field is decoded, so trailing zero padding becomes NUL characters
            // in the plate string.
            body.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("",e);
        }
        body.setVEHICLE_COLOR(VEHICLE_COLOR);
        body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body.setReason_Code(Reason_Code);

        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x9206 body9206 = (T809_0x9206) message.getMessageBody();
        //组装数据头
        byte[] head = new byte[22];
        // 55 is the unescaped frame length: 1 start placeholder + 22 header + 29 body + 2 CRC + 1
        // end placeholder.
        byte[] datalength = BytesUtil.int2bytes4(55);
        datalength = BytesUtil.getBigDWord(0,datalength);//业务数据长度高字在低地址
        System.arraycopy(datalength,0,head,0,datalength.length);
        //报文序列号
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
        // The sequence bytes are copied in the reverse of int2bytes4's order, not through
        // getBigDWord like the other four-byte fields.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        // The header carries main ID 0x9200 at offsets 8-9, and the sub-type 0x9206 is written
        // into the body.
        head[8] = (byte) 0x92;
        head[9] = 0x00;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0,MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID,0,head,10,MSG_GNSSCENTERID.length);//接入码
        // Unlike the header-supplied version used for the other sub-types, the version here is the
        // fixed bytes 01 00 00, followed by encryption flag 0 at offset 17.
        head[14] = 0x01;
        head[15] = 0x00;
        head[16] = 0x00;
        head[17] = 0x00;
        //构造加密密钥
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //组装数据体
        byte[] body = new byte[29];
        byte[] vehicle_No = null;
        try {
            vehicle_No = body9206.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The GBK-encoded plate must fit in 21 bytes to stay within offsets 0-20.
        System.arraycopy(vehicle_No,0,body,0,vehicle_No.length);//车牌号码
        byte vehicle_Color = body9206.getVEHICLE_COLOR();
        body[21] = vehicle_Color;//车牌颜色
        //子业务类型
        body[22] = (byte) 0x92;
        body[23] = 0x06;
        //数据长度
        byte[] data_Length = BytesUtil.int2bytes4(1);
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24, data_Length.length);
        //原因代码
        byte Reason_Code = body9206.getReason_Code();
        body[28] = Reason_Code;
        //全部拼接成报文

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;

        try {
            // This zero only holds index 0 for the start marker set after escaping.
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
        log.debug("结束车辆定位信息交换请求消息" + BytesUtil.bytesToHexString(mes));
        return mes;
    }

}
