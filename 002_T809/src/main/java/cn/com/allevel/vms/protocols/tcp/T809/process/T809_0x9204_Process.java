/*
 * Converts the 0x9204 vehicle static information message between a variable-length body and a
 * T809_0x9204 object by overriding two methods of T809_Process. The body is the usual 28-byte
 * prefix (plate, colour, data type, data length) followed by free GBK text. getBody decodes all
 * bytes after the prefix as that text. packData encodes the text first, because its byte count
 * sets the header length, the body's data length field and the body array size, then frames the
 * result with a check code, escaping and the 0x5B and 0x5D flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9204;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交换车辆静态信息
 * 
 * @param <B>
 */
public class T809_0x9204_Process<B extends IMessageBody> extends T809_Process<B> {

  private static Log log = LogFactory.getLog(T809_0x9204_Process.class);

  @Override
  protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
    // data begins at the plate number and needs at least the 28-byte prefix.
    T809_0x9204 body = new T809_0x9204();
    byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
    byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
    byte[] DATA_TYPE = BytesUtil.getWord(22, data);
    byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
    // The car info length comes from data.length - 28, not from the DATA_LENGTH field, so every
    // byte after the prefix is decoded.
    byte[] car_Info = BytesUtil.cutBytes(28, data.length - 28, data);
    try {
      body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
    } catch (UnsupportedEncodingException e) {
      log.warn("", e);
    }
    body.setVEHICLE_COLOR(VEHICLE_COLOR);
    body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
    body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
    try {
      body.setCar_Info(new String(car_Info, "GBK"));
    } catch (UnsupportedEncodingException e) {
      log.warn("", e);
    }
    return body;
  }

  @Override
  protected byte[] packData(CommonMessage<B> message) {

    T809_0x9204 body9204 = (T809_0x9204) message.getMessageBody();

    byte[] head = new byte[22];
    // GBK bytes, like the plate. The same array sets both length fields and the body size.
    byte[] carInfo = null;
    try {
      carInfo = body9204.getCar_Info().getBytes("GBK");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    // 54 = 1 start byte + 22 header + 28-byte body prefix + 2 check bytes + 1 end byte. For
    // example, 10 bytes of car info give a length of 64.
    byte[] datalength = BytesUtil.int2bytes4(54 + carInfo.length);
    datalength = BytesUtil.getBigDWord(0, datalength);
    System.arraycopy(datalength, 0, head, 0, datalength.length);
    // The serial number bytes are copied in the reverse of int2bytes4's order, while length,
    // centre id and key use getBigDWord.
    byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
    head[4] = MSG_SN[3];
    head[5] = MSG_SN[2];
    head[6] = MSG_SN[1];
    head[7] = MSG_SN[0];
    head[8] = (byte) 0x92;
    head[9] = 0;
    byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
    MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
    System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
    // The version flag is fixed at 1, 0, 0, and byte 17 is zero.
    head[14] = 1;
    head[15] = 0;
    head[16] = 0;
    head[17] = 0;
    byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
    ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
    System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

    // The body is sized to the prefix plus the encoded text, e.g. 28 + 10 = 38 bytes.
    byte[] body = new byte[28 + carInfo.length];
    byte[] vehicle_No = null;
    try {
      vehicle_No = body9204.getVEHICLE_NO().getBytes("GBK");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    // The plate must encode to at most 21 GBK bytes, or it reaches the colour and data type bytes
    // written after it.
    System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
    byte vehicle_Color = body9204.getVEHICLE_COLOR();
    body[21] = vehicle_Color;
    // Bytes 22-23 form the data type 0x92, 0x04.
    body[22] = (byte) 0x92;
    body[23] = 4;
    // 数据长度 消息体除去前28个字节
    byte[] data_Length = BytesUtil.int2bytes4(carInfo.length);
    data_Length = BytesUtil.getBigDWord(0, data_Length);
    System.arraycopy(data_Length, 0, body, 24, data_Length.length);
    // The text fills the body exactly from offset 28 to its end, which is the span getBody reads
    // back.
    System.arraycopy(carInfo, 0, body, 28, carInfo.length);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] mes = null;
    try {
      // A start placeholder byte, then three trailing ones: two for the check code and one for the
      // end flag.
      bos.write((byte) 0);
      bos.write(head);
      bos.write(body);
      bos.write((byte) 0);
      bos.write(0);
      bos.write(0);
      byte[] bosBytes = bos.toByteArray();
      // The check code is computed over the whole unescaped frame and written into the two bytes
      // before the last.
      byte[] CRCCode = T809_Util.check(bosBytes);
      bosBytes[bosBytes.length - 3] = CRCCode[0];
      bosBytes[bosBytes.length - 2] = CRCCode[1];
      // Escaping runs after the check code is in place, and the start and end flags are written
      // afterwards, so they stay unescaped.
      mes = T809_Util.escapeData(bosBytes);
      // 首尾标识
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
    log.debug("交换车辆静态信息消息" + BytesUtil.bytesToHexString(mes));
    return mes;
  }
}
