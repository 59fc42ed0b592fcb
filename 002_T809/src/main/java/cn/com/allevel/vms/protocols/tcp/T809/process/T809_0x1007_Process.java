/*
 * Parses and builds message 0x1007, whose body is a single error-code byte. getBody reads that
 * byte from offset 0 of the body data. packData writes the 22-byte header, appends the one-byte
 * body, and then adds the CRC, escapes the frame and sets the 0x5b and 0x5d delimiters, in that
 * order.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1007;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 主链路断开通知消息
 *
 */
public class T809_0x1007_Process <B extends IMessageBody> extends T809_Process<B>{
    private static Log log = LogFactory.getLog(T809_0x1007_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data){
        T809_0x1007 body = new T809_0x1007();
        int offset = 0;
        // Only the first body byte is read, and anything after it is ignored.
        byte ERROR_CODE = BytesUtil.getByte(offset, data);

        body.setERROR_CODE(ERROR_CODE);
        return body;
    }


    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1007 body1007 = (T809_0x1007)message.getMessageBody();
        byte[] head = new byte[22];
        // 27 = 1 start byte + 22 header bytes + 1 error-code byte + 2 CRC bytes + 1 end byte.
        byte[] datalength =BytesUtil.int2bytes4(27);  //消息总长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0,datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
        MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
        System.arraycopy(MSG_SN, 0, head, 4, MSG_SN.length);

        BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader)message.getMessageHeader()).getMessageID().toString()));
        // Bytes 8 and 9 hold the fixed message ID 0x10 0x07.
        head[8] = 0x10;
        head[9] = 0x07;


        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid()); //中心ID int转byte[4]
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//拷贝版本标识
        // The header's version flag is copied from offset 14 at its own length, and byte 17 is
        // then set to zero.
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17]=0;

        byte[] ENCRYPT_KEY=  BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY,0,head,18,4);

        //定义消息体
        byte[] body=new byte[1];
        // The single body byte ends up at frame offset 23, right after the start byte and the
        // 22-byte header.
        byte errorCode=body1007.getERROR_CODE();
        body[0]=errorCode;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            bos.write(0);//起始符 [
            bos.write(head);//下级平台往上级平台发
            bos.write(body);
            bos.write(0);
            bos.write(0);
            bos.write(0);//CRC及结束符
            byte[] bosBytes =bos.toByteArray();

            // check receives the whole frame with its start, CRC and end slots still zero, and its
            // two returned bytes fill the slots just before the end byte.
            byte[] CRCCode=T809_Util.check(bosBytes);
            bosBytes [bosBytes.length-3]=CRCCode[0];
            bosBytes [bosBytes.length-2]=CRCCode[1];
            mes=T809_Util.escapeData(bosBytes);
            // The start and end markers are set on the escaped array, so their values never pass
            // through escapeData.
            mes [0]=0x5b;
            mes [mes.length-1]=0x5d;
        } catch (IOException e) {
            log.warn("",e);
        }finally{
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    log.warn("",e);                }
            }
        }
        log.debug("主链路断开通知消息"+ BytesUtil.bytesToHexString(mes));
        // A stream IOException leaves mes null, which is logged and returned as is.
        return mes;
    }
}
