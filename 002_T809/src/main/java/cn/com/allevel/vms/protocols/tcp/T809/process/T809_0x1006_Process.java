/*
 * Builds the outbound frame for message 0x1006, which has no body, and returns an empty
 * T809_0x1006 when one is parsed. packData fills a 22-byte header from the T809_MessageHeader and
 * wraps it with a leading placeholder and three trailing bytes. It then asks T809_Util.check for
 * the two CRC bytes, escapes the frame with T809_Util.escapeData, and only after that writes the
 * 0x5b and 0x5d delimiters at the ends.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1006;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下级平台心跳响应
 *
 */
public class T809_0x1006_Process <B extends IMessageBody> extends T809_Process<B>{
    private static Log log = LogFactory.getLog(T809_0x1006_Process.class);

    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data){
        // The body has no fields, so the incoming header and bytes are ignored and a new empty
        // body is returned.
        return new T809_0x1006();
    }


    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1006 body1006 = (T809_0x1006)message.getMessageBody();
        // Header offsets are: 0-3 total length, 4-7 serial number, 8-9 message ID, 10-13 center
        // ID, version flag from 14, byte 17 zero, and 18-21 key.
        byte[] head = new byte[22];
        // 26 is the whole frame before escaping: 1 start byte, 22 header bytes, 2 CRC bytes and 1
        // end byte, with no body.
        byte[] datalength =BytesUtil.int2bytes4(26);  //消息总长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0,datalength.length);

        byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getSn());
        MSG_SN = BytesUtil.getBigDWord(0, MSG_SN);
        System.arraycopy(MSG_SN, 0, head, 4, MSG_SN.length);

        // The message ID comes from the text of getMessageID, which must parse as a decimal
        // integer or parseInt throws NumberFormatException.
        byte[] MSG_ID = BytesUtil.int2bytes2(Integer.parseInt(((T809_MessageHeader)message.getMessageHeader()).getMessageID().toString()));
        head[8] = MSG_ID[0];
        head[9] = MSG_ID[1];

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid()); //中心ID int转byte[4]
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//拷贝版本标识
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17]=0;

        byte[] ENCRYPT_KEY=  BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY,0,head,18,4);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] mes = null;
        try {
            bos.write(0);//起始符 [
            bos.write(head);//下级平台往上级平台发
            bos.write(0);
            bos.write(0);
            bos.write(0);//CRC及结束符
            byte[] bosBytes =bos.toByteArray();

            // The CRC is computed over the full buffer while its start, CRC and end slots still
            // hold zero, and is then written into the two bytes just before the end slot.
            byte[] CRCCode=T809_Util.check(bosBytes);
            bosBytes [bosBytes.length-3]=CRCCode[0];
            bosBytes [bosBytes.length-2]=CRCCode[1];
            mes=T809_Util.escapeData(bosBytes);
            // The delimiters are written after escaping, so escapeData only ever sees zeros at the
            // two ends.
            mes [0]=0x5b;
            mes [mes.length-1]=0x5d;
        } catch (IOException e) {
            log.warn("",e);
        }finally{
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    log.warn("",e);
                }
            }
        }
        log.debug("下级平台心跳响应"+ BytesUtil.bytesToHexString(mes));
        // If a stream write throws, mes is still null here, so null is logged and returned.
        return mes;
    }
}
