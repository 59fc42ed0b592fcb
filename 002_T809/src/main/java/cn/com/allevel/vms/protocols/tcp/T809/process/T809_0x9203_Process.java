/*
 * Converts the 0x9203 vehicle position re-send message between a 65-byte body and a T809_0x9203
 * object by overriding two methods of T809_Process. The layout matches 0x9202 except for one count
 * byte at offset 28, which moves every later position field one byte higher. getBody reads the
 * count and a single record at fixed offsets. packData writes a count of 1 with one record, builds
 * a header with a fixed version flag, and frames the result with placeholders, check code,
 * escaping and the 0x5B and 0x5D flags.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9203;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 车辆定位信息交换补发消息
 * 
 * @param <B>
 */
public class T809_0x9203_Process<B extends IMessageBody> extends T809_Process<B> {

  private static Log log = LogFactory.getLog(T809_0x9203_Process.class);

  // 补发车辆定位信息消息
  @Override
  protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
    // data begins at the plate number and must hold at least 65 bytes, since the last field,
    // alarm, sits at 61-64.
    T809_0x9203 body = new T809_0x9203();
    // The 21-byte plate is decoded whole, so trailing zero padding is kept as NUL characters and
    // packs back to the same bytes.
    byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
    byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
    byte[] DATA_TYPE = BytesUtil.getWord(22, data);
    byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
    // Byte 28 is the record count. Everything after it is read as one record at fixed offsets from
    // 29 to 64, whatever the count says.
    byte gnss_CNT = BytesUtil.getByte(28, data);
    byte excrypt = BytesUtil.getByte(29, data);
    byte[] date = BytesUtil.cutBytes(30, 4, data);
    byte[] time = BytesUtil.cutBytes(34, 3, data);
    byte[] lon = BytesUtil.cutBytes(37, 4, data);
    byte[] lat = BytesUtil.cutBytes(41, 4, data);
    byte[] vec1 = BytesUtil.getWord(45, data);
    byte[] vec2 = BytesUtil.getWord(47, data);
    byte[] vec3 = BytesUtil.cutBytes(49, 4, data);
    byte[] direction = BytesUtil.getWord(53, data);
    byte[] altitude = BytesUtil.getWord(55, data);
    byte[] state = BytesUtil.cutBytes(57, 4, data);
    byte[] alarm = BytesUtil.cutBytes(61, 4, data);
    try {
      body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
    } catch (UnsupportedEncodingException e) {
      log.warn("", e);
    }
    body.setVEHICLE_COLOR(VEHICLE_COLOR);
    body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
    body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
    body.setGnss_CNT(gnss_CNT);
    body.setExcrypt(excrypt);
    body.setDate(date);
    body.setTime(time);
    body.setLon(BytesUtil.parseBytesToInt(lon));
    body.setLat(BytesUtil.parseBytesToInt(lat));
    body.setVec1(BytesUtil.parseBytesToShort(vec1));
    body.setVec2(BytesUtil.parseBytesToShort(vec2));
    body.setVec3(BytesUtil.parseBytesToInt(vec3));
    body.setDirection(BytesUtil.parseBytesToShort(direction));
    body.setAltitude(BytesUtil.parseBytesToShort(altitude));
    body.setState(BytesUtil.parseBytesToInt(state));
    body.setAlarm(BytesUtil.parseBytesToInt(alarm));
    return body;
  }

  @Override
  protected byte[] packData(CommonMessage<B> message) {

    T809_0x9203 body9203 = (T809_0x9203) message.getMessageBody();

    byte[] head = new byte[22];
    // 91 = 1 start byte + 22 header + 65 body + 2 check bytes + 1 end byte, one more than 0x9202
    // because of the count byte.
    byte[] datalength = BytesUtil.int2bytes4(91);
    datalength = BytesUtil.getBigDWord(0, datalength);
    System.arraycopy(datalength, 0, head, 0, datalength.length);
    // The serial number bytes are copied in the reverse of int2bytes4's order, unlike the length
    // and centre id, which go through getBigDWord.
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
    // The version flag is fixed at bytes 1, 0, 0 here and not taken from the message header.
    head[14] = 1;
    head[15] = 0;
    head[16] = 0;
    head[17] = 0;
    // The key uses intToByteArray, big-endian like the other header fields.
    byte[] ENCRYPT_KEY = BytesUtil.intToByteArray(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
    System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

    // 65 bytes: the 64-byte layout of 0x9202 plus the count byte.
    byte[] body = new byte[65];
    byte[] vehicle_No = null;
    try {
      vehicle_No = body9203.getVEHICLE_NO().getBytes("GBK");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    // The plate must encode to at most 21 GBK bytes, or it runs into the colour and data type
    // bytes written after it.
    System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
    byte vehicle_Color = body9203.getVEHICLE_COLOR();
    body[21] = vehicle_Color;
    // Bytes 22-23 form the data type 0x92, 0x03.
    body[22] = (byte) 0x92;
    body[23] = 3;
    // 37 = 65 - 28: everything after the prefix, count byte included.
    byte[] data_Length = BytesUtil.int2bytes4(37);
    data_Length = BytesUtil.getBigDWord(0, data_Length);
    System.arraycopy(data_Length, 0, body, 24, data_Length.length);
    // The body holds one position record, so the count is 1.
    byte gnss_Cnt = 1;
    body[28] = gnss_Cnt;
    byte excrypt = body9203.getExcrypt();
    body[29] = excrypt;
    // Date and time start one byte later than in 0x9202, at 30 and 34, and must be 4 and 3 bytes
    // long so the longitude at 37 is not reached.
    byte[] date = body9203.getDate();
    System.arraycopy(date, 0, body, 30, date.length);
    byte[] time = body9203.getTime();
    System.arraycopy(time, 0, body, 34, time.length);
    // Each later field is shifted by one against 0x9202 and must match the offset getBody reads it
    // from.
    byte[] lon = BytesUtil.intToByteArray(body9203.getLon());
    System.arraycopy(lon, 0, body, 37, lon.length);
    byte[] lat = BytesUtil.intToByteArray(body9203.getLat());
    System.arraycopy(lat, 0, body, 41, lat.length);
    byte[] vec1 = BytesUtil.int2bytes2(body9203.getVec1());
    System.arraycopy(vec1, 0, body, 45, vec1.length);
    byte[] vec2 = BytesUtil.int2bytes2(body9203.getVec2());
    System.arraycopy(vec2, 0, body, 47, vec2.length);
    byte[] vec3 = BytesUtil.intToByteArray(body9203.getVec3());
    System.arraycopy(vec3, 0, body, 49, vec3.length);
    byte[] direction = BytesUtil.int2bytes2(body9203.getDirection());
    System.arraycopy(direction, 0, body, 53, direction.length);
    byte[] altitude = BytesUtil.int2bytes2(body9203.getAltitude());
    System.arraycopy(altitude, 0, body, 55, altitude.length);
    byte[] state = BytesUtil.intToByteArray(body9203.getState());
    System.arraycopy(state, 0, body, 57, state.length);
    byte[] alarm = BytesUtil.intToByteArray(body9203.getAlarm());
    System.arraycopy(alarm, 0, body, 61, alarm.length);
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
      // The check is computed over the unescaped frame with its placeholders, and its two bytes
      // replace the second- and third-to-last bytes.
      byte[] CRCCode = T809_Util.check(bosBytes);
      bosBytes[bosBytes.length - 3] = CRCCode[0];
      bosBytes[bosBytes.length - 2] = CRCCode[1];
      // Escaping comes after the check code and before the flags, so only the flags stay
      // unescaped.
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
    log.debug("车辆定位信息交换补发消息" + BytesUtil.bytesToHexString(mes));
    return mes;
  }
}
