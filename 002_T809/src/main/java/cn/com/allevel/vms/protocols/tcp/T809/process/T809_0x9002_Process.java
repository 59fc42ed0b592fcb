/*
 * Converts T809 message 0x9002, a one-byte result, between bytes and a T809_0x9002 body. getBody
 * takes the first body byte. packData writes a 22-byte header from the message's
 * T809_MessageHeader, then the result byte, a check code and start and end markers. It escapes the
 * frame before setting the markers to 0x5B and 0x5D.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9002;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9002_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x1004_Process.class);


    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9002 body = new T809_0x9002();
        // Only byte 0 is read; a longer body is ignored.
        byte RESULT = BytesUtil.getByte(0, data);
        body.setRESULT(RESULT);
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        byte[] head = new byte[22];
        //消息头
        byte[] datalength = BytesUtil.int2bytes4(22 + 4 + 1);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);

        //消息流水号
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
        // Here the serial passes through getBigDWord and is then copied in order, whereas the
        // sibling processors copy int2bytes4's bytes in reverse.
        MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
        head[4] = MSG_SN[0];
        head[5] = MSG_SN[1];
        head[6] = MSG_SN[2];
        head[7] = MSG_SN[3];

        // The message id is fixed to 0x9002, whatever the header holds.
        head[8] = (byte) 0x90;//消息ID
        head[9] = 0x02;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        // The encrypt flag at 17 is always zero, yet the key is still written to 18-21.
        head[17] = 0x00;
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        // The cast requires the message body to be a T809_0x9002.
        byte result = ((T809_0x9002) message.getMessageBody()).getRESULT();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            bos.write(0);//起始位
            bos.write(head);//头
            // write(int) keeps only the low eight bits, so this single result byte is the whole
            // body.
            bos.write(result);//体
            bos.write(0);//校验码占位
            bos.write(0);//校验码占位
            bos.write(0);//结束位
            byte[] bosBytes = bos.toByteArray();
            // The check is computed with the check and marker slots still zero, then stored in the
            // two bytes before the end marker.
            byte[] CRCCode = T809_Util.check(bosBytes);//计算校验码
            bosBytes[bosBytes.length - 3] = CRCCode[0];//校验码
            bosBytes[bosBytes.length - 2] = CRCCode[1];//校验码
            mes = T809_Util.escapeData(bosBytes);//转义
            // The markers are set after escaping, so escapeData only sees the zero placeholders at
            // the ends.
            mes[0] = 0x5B;
            mes[mes.length - 1] = 0x5D;
        } catch (IOException e) {
            log.warn("", e);
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    log.warn("", e);
                }
        }
        log.debug("上级平台登陆请求响应" + BytesUtil.bytesToHexString(mes));
        // Returns null if a stream write throws.
        return mes;
    }
}
