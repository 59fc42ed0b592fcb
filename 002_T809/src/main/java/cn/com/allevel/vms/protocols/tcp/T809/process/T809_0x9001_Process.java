/*
 * Converts T809 message 0x9001 between bytes and a T809_0x9001 body that holds one verify code.
 * getBody reads that code from the first four body bytes. packData builds a 30-byte frame from the
 * header fields in the message's T809_MessageHeader, the 4-byte code, a check code and the
 * 0x5B/0x5D markers. Unlike the sibling processors, it writes header bytes 4-7 as zeros instead of
 * a serial number.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9001;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9001_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9001_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9001 body = new T809_0x9001();
        // Only the first four bytes are read; any further bytes are ignored.
        byte[] VERIFY_CODE = BytesUtil.cutBytes(0, 4, data);
        body.setVERIFY_CODE(BytesUtil.parseBytesToInt(VERIFY_CODE));
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x9001 body_9001 = (T809_0x9001) message.getMessageBody();
        byte[] head = new byte[22];
        // 22 header bytes + 4 body bytes + 4 framing bytes (start, two check bytes, end) = 30.
        byte[] datalength = BytesUtil.int2bytes4(22 + 4 + 4);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        // The serial number field is filled with zeros rather than taken from the header's getSn.
        head[4] = 0x00;
        head[5] = 0x00;
        head[6] = 0x00;
        head[7] = 0x00;
        BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader) message.getMessageHeader()).getMessageID().toString()));
        // The message id bytes are fixed to 0x9001, whatever getMessageID returns.
        head[8] = (byte) 0x90;
        head[9] = 0x01;
        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        // VERSION_FLAG must be at most three bytes so that it stays within 14-16 and ends before
        // the encrypt flag at 17.
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
        // The body is sent unencrypted, so the encrypt flag is 0 as in the sibling classes.
        byte ENCRYPT_FLAG = 0;
        head[17] = ENCRYPT_FLAG;
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        //消息体
        byte[] body = new byte[4];
        byte[] VERIFY_CODE = BytesUtil.int2bytes4(body_9001.getVERIFY_CODE());
        VERIFY_CODE = BytesUtil.getBigDWord(0, VERIFY_CODE);
        // The verify code goes through the same getBigDWord conversion as the header integers.
        System.arraycopy(VERIFY_CODE, 0, body, 0, VERIFY_CODE.length);

        //起始符和结束符   校验码
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            bos.write(0);//起始位
            bos.write(head);//头
            bos.write(body);//体
            bos.write(0);//校验码占位
            bos.write(0);//校验码占位
            bos.write(0);//结束位
            byte[] bosBytes = bos.toByteArray();
            // The check covers the whole frame with zero placeholders in the check and marker
            // slots; its two bytes then fill the slots just before the end marker.
            byte[] CRCCode = T809_Util.check(bosBytes);//计算校验码
            bosBytes[bosBytes.length - 3] = CRCCode[0];//校验码
            bosBytes[bosBytes.length - 2] = CRCCode[1];//校验码
            mes = T809_Util.escapeData(bosBytes);//转义
            // The markers are written after escaping, so they are never escaped themselves.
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
        log.debug("上级平台登陆请求" + BytesUtil.bytesToHexString(mes));
        // Returns null if a stream write throws.
        return mes;
    }
}
