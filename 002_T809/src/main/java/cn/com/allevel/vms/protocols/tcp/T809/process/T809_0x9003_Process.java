/*
 * Converts T809 message 0x9003 between bytes and a T809_0x9003 body holding a four-byte verify
 * code. getBody reads the code from body bytes 0-3. packData lays out a 22-byte header from the
 * message's T809_MessageHeader and puts the code in a 4-byte body. It then computes the check code
 * over the framed bytes, escapes them and sets the 0x5B and 0x5D markers. Both the message body
 * and the header must be of these T809 types, because packData casts them without checks.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9003;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class T809_0x9003_Process<B extends IMessageBody> extends T809_Process<B> {
    private static Log log = LogFactory.getLog(T809_0x9003_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
        T809_0x9003 body = new T809_0x9003();
        // Bytes past the first four are ignored.
        byte[] VERIFY_CODE = BytesUtil.cutBytes(0, 4, data);
        body.setVERIFY_CODE(BytesUtil.parseBytesToInt(VERIFY_CODE));
        return body;
    }

    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x9003 body_9003 = (T809_0x9003) message.getMessageBody();
        byte[] head = new byte[22];
        // 22 header bytes + 4 body bytes + 4 framing bytes (start, two check bytes, end) give the
        // 30 in the length field.
        byte[] datalength = BytesUtil.int2bytes4(22 + 4 + 4);
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0, datalength.length);
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
        // The serial bytes are stored in the reverse of int2bytes4's output order, as in the
        // 0x1601 processor.
        head[4] = MSG_SN[3];
        head[5] = MSG_SN[2];
        head[6] = MSG_SN[1];
        head[7] = MSG_SN[0];
        BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader) message.getMessageHeader()).getMessageID().toString()));
        // The message id is fixed to 0x9003, whatever getMessageID returns.
        head[8] = (byte) 0x90;
        head[9] = 0x03;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
        byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
        // VERSION_FLAG must fit in bytes 14-16 so that it does not overwrite the encrypt flag at
        // 17.
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        // The encrypt flag is zero, but the key is still copied into 18-21.
        head[17] = 0x00;
        byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

        byte[] body = new byte[4];
        byte[] verifyCode = BytesUtil.int2bytes4(body_9003.getVERIFY_CODE());
        // The verify code is converted the same way as the header's four-byte integers.
        verifyCode = BytesUtil.getBigDWord(0, verifyCode);
        System.arraycopy(verifyCode, 0, body, 0, verifyCode.length);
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
            // The check is taken over the frame with zeroed check and marker slots; its two bytes
            // then replace the zeros before the end byte.
            byte[] CRCCode = T809_Util.check(bosBytes);//计算校验码
            bosBytes[bosBytes.length - 3] = CRCCode[0];//校验码
            bosBytes[bosBytes.length - 2] = CRCCode[1];//校验码
            mes = T809_Util.escapeData(bosBytes);//转义
            // The markers are written after escaping, so they never pass through escapeData.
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
        log.debug("上级平台注销从链路消息" + BytesUtil.bytesToHexString(mes));
        // Returns null if a stream write throws.
        return mes;
    }
}
