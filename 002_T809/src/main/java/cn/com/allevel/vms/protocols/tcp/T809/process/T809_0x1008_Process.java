/*
 * Parses and builds message 0x1008, whose body is one reason-code byte. getBody takes that byte
 * from the start of the body data. packData assembles a start placeholder, the 22-byte header, the
 * body byte and three trailing placeholders. It fills the two CRC bytes from T809_Util.check,
 * escapes the result, and then stamps 0x5b and 0x5d on the first and last bytes.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1008;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下级平台主动关闭主从链路通知消息
 *
 */
public class T809_0x1008_Process <B extends IMessageBody> extends T809_Process<B>{
    private static Log log = LogFactory.getLog(T809_0x1008_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data){
        T809_0x1008 body = new T809_0x1008();
        int offset = 0;
        // Only offset 0 is read, and any extra body bytes are ignored.
        byte REASON_CODE = BytesUtil.getByte(offset, data);

        body.setREASON_CODE(REASON_CODE);
        return body;
    }


    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1008 body1008 = (T809_0x1008)message.getMessageBody();
        byte[] head = new byte[22];
        // The frame is 27 bytes before escaping: 1 start, 22 header, 1 reason code, 2 CRC and 1
        // end.
        byte[] datalength =BytesUtil.int2bytes4(27);  //消息总长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0,datalength.length);

        // The serial number comes from the header's getSn and fills bytes 4 to 7 after passing
        // through getBigDWord.
        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
        MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
        System.arraycopy(MSG_SN, 0, head, 4, MSG_SN.length);

        BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader)message.getMessageHeader()).getMessageID().toString()));
        // Bytes 8 and 9 hold the fixed message ID 0x10 0x08.
        head[8] = 0x10;
        head[9] = 0x08;


        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid()); //中心ID int转byte[4]
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//拷贝版本标识
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17]=0;

        // The encryption key fills the last four header bytes, offsets 18 to 21.
        byte[] ENCRYPT_KEY=  BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY,0,head,18,4);

        //定义消息体
        byte[] body=new byte[1];
        // The reason code sits at frame offset 23, after the start byte and the header.
        byte reasonCode=body1008.getREASON_CODE();
        body[0]=reasonCode;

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

            // The CRC bytes go to length-3 and length-2, leaving the last slot for the end marker,
            // and check runs over the buffer while those slots are still zero.
            byte[] CRCCode=T809_Util.check(bosBytes);
            bosBytes [bosBytes.length-3]=CRCCode[0];
            bosBytes [bosBytes.length-2]=CRCCode[1];
            mes=T809_Util.escapeData(bosBytes);
            // The end marker is placed at mes.length - 1, the last byte of the escaped array,
            // rather than at a fixed index.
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
        log.debug("下级平台主动关闭主从链路通知消息"+ BytesUtil.bytesToHexString(mes));
        // Null is returned if the stream threw before mes was assigned.
        return mes;
    }


}
