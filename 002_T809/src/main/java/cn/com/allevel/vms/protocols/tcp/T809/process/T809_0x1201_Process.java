/*
 * Decodes and builds the 0x1201 message, which travels inside a frame whose header ID is 0x1200.
 * getBody slices fixed-width fields at a running offset, decodes the plate as GBK and the SIM
 * number as US-ASCII, and keeps the other IDs as raw bytes. packData fills a 22-byte header and an
 * 89-byte body at fixed offsets from the T809_0x1201 fields. It then runs the same CRC, escape and
 * delimiter steps as the other senders.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x1201;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 上传车辆注册信息
 *
 */
public class T809_0x1201_Process <B extends IMessageBody> extends T809_Process<B>{
    private static Log log = LogFactory.getLog(T809_0x1201_Process.class);

    /**
     * Fixed layout: plate 21, color 1, type 2, length 4, then platform 11, producer 11, model 20,
     * terminal 7 and SIM 12, for 89 bytes in total.
     */
    @Override
    protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data){
        T809_0x1201 body1201 = new T809_0x1201();
        int offset = 0;
        byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
        offset = offset + 21;
        byte VEHICLE_COLOR = BytesUtil.getByte(offset, data);
        offset = offset + 1;
        byte[] DATA_TYPE = BytesUtil.getWord(offset, data);
        offset = offset + 2;

        byte[] DATA_LENGTH = BytesUtil.cutBytes(offset, 4, data);
        offset = offset + 4;
        byte[] plateform_Id = BytesUtil.cutBytes(offset, 11, data);
        offset=offset+11;
        byte[] producer_Id=BytesUtil.cutBytes(offset, 11, data);
        offset=offset+11;
        byte[] terminal_Model_Type=BytesUtil.cutBytes(offset, 20, data);
        offset=offset+20;
        byte[] terminal_Id=BytesUtil.cutBytes(offset, 7, data);
        offset=offset+7;
        // The SIM field starts at offset 77 and ends at 88, the last of the 89 bytes.
        byte[] terminal_Simcode=BytesUtil.cutBytes(offset, 12, data);

        try {
            body1201.setVEHICLE_NO(new String(VEHICLE_NO,"GBK"));
        } catch (UnsupportedEncodingException e) {
            log.warn("",e);
        }
        body1201.setVEHICLE_COLOR(VEHICLE_COLOR);
        // Type and length are stored as numbers, while the platform, producer, model and terminal
        // IDs stay raw byte arrays.
        body1201.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
        body1201.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
        body1201.setPlateform_Id(plateform_Id);
        body1201.setProducer_Id(producer_Id);
        body1201.setTerminal_Model_Type(terminal_Model_Type);
        body1201.setTerminal_Id(terminal_Id);
        try {
            body1201.setTerminal_Simcode(new String(terminal_Simcode,"US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            log.warn("",e);
        }
        return body1201;
    }


    @Override
    protected byte[] packData(CommonMessage<B> message) {
        T809_0x1201 body1201 =(T809_0x1201) message.getMessageBody();
        //定义消息头
        byte[] head =new byte[22];
        // 115 = 1 start byte + 22 header bytes + 89 body bytes + 2 CRC bytes + 1 end byte, which
        // is the frame size before escaping.
        byte[] datalength =BytesUtil.int2bytes4(115);  //消息总长度
        datalength = BytesUtil.getBigDWord(0, datalength);
        System.arraycopy(datalength, 0, head, 0,datalength.length);

        // The frame header carries 0x1200, and the 0x1201 subtype goes into body bytes 22 and 23.
        head [8]=(byte)0x12;
        head [9]=(byte)0x00;

        byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader)message.getMessageHeader()).getGnsscentrid()); //中心ID int转byte[4]
        MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
        System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);

        byte[] VERSION_FLAG = ((T809_MessageHeader)message.getMessageHeader()).getVersonFlag();//拷贝版本标识
        System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);

        head[17]=0;

        byte[] ENCRYPT_KEY=  BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
        ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
        System.arraycopy(ENCRYPT_KEY,0,head,18,4);

        //定义消息体
        byte[] body =new byte[89];
        byte[] vehicle_No=null;
        try {
            vehicle_No= body1201.getVEHICLE_NO().getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // The GBK plate bytes are copied at their own length, so a shorter plate leaves zeros up
        // to offset 20, and the color byte at 21 is written afterwards.
        System.arraycopy(vehicle_No,0,body,0,vehicle_No.length);
        byte vehicle_Color=body1201.getVEHICLE_COLOR();
        body[21]=vehicle_Color;

        body[22]=0x12;
        body[23]=0x01;
        // 61 = 89 - 28, the bytes after the length field: 11 + 11 + 20 + 7 + 12.
        byte[] data_Length =BytesUtil.int2bytes4(61);  //后续数据长度
        data_Length = BytesUtil.getBigDWord(0, data_Length);
        System.arraycopy(data_Length, 0, body, 24,data_Length.length);

        byte[] plateformId=body1201.getPlateform_Id();
        // Each ID array is copied at its own length into its slot: platform at 28, producer at 39,
        // model at 50, terminal at 70 and SIM at 77.
        System.arraycopy(plateformId, 0, body, 28, plateformId.length);

        byte[] producerId=body1201.getProducer_Id();
        System.arraycopy(producerId,0,body,39,producerId.length);

        byte[] terminalModelType=body1201.getTerminal_Model_Type();
        // The model field runs from offset 50 to 69, 20 bytes wide.
        System.arraycopy(terminalModelType,0,body,50,terminalModelType.length);

        byte[] terminalId=body1201.getTerminal_Id();
        System.arraycopy(terminalId, 0, body, 70, terminalId.length);

        // Prefixing a zero and keeping the last 12 characters pads an 11-digit number to 12, so
        // 12345678901 becomes 012345678901. A 12-digit number is kept unchanged, and anything
        // under 11 characters makes substring throw StringIndexOutOfBoundsException.
        String simNo="0"+body1201.getTerminal_Simcode();
        simNo=simNo.substring(simNo.length()-12);

        // getBytes here uses the platform default charset, unlike the US-ASCII decoding in
        // getBody.
        byte[] ternimalSimCode=simNo.getBytes();
        System.arraycopy(ternimalSimCode, 0, body, 77, ternimalSimCode.length);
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

            // The CRC is taken over the whole buffer while its placeholder slots are still zero,
            // and is stored just before the end byte.
            byte[] CRCCode=T809_Util.check(bosBytes);
            bosBytes [bosBytes.length-3]=CRCCode[0];
            bosBytes [bosBytes.length-2]=CRCCode[1];
            mes=T809_Util.escapeData(bosBytes);
            // The delimiters are set on the escaped array, after escaping.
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
        log.debug("上传车辆注册消息"+ BytesUtil.bytesToHexString(mes));
        // If a stream write throws, mes stays null and null is returned.
        return mes;
    }
}
