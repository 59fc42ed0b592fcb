/*
 * Converts the 0x9202 vehicle position exchange message between a fixed 64-byte body and a
 * T809_0x9202 object by overriding two methods of T809_Process. getBody reads every field at a
 * fixed offset of the body bytes and hands it to a setter. packData does the reverse: it fills a
 * 22-byte header and the 64-byte body, wraps them in one start byte, two check bytes and one end
 * byte, then escapes the frame and sets the 0x5B and 0x5D flags. Both methods share one layout:
 * plate 0-20, colour 21, data type 22-23, data length 24-27, then the position record from byte 28
 * to 63.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9202;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 交换车辆定位信息消息
 * 
 * @param <B>
 */
public class T809_0x9202_Process<B extends IMessageBody> extends T809_Process<B> {

  private static Log log = LogFactory.getLog(T809_0x9202_Process.class);

  /**
   * 交换车辆定位信息
   */
  @Override
  protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
    // data begins at the plate number and must hold at least 64 bytes for every field to be read,
    // since the last field, alarm, sits at 60-63.
    T809_0x9202 body = new T809_0x9202();
    // All 21 plate bytes are decoded, so zero padding after a short plate stays in the string as
    // NUL characters, and packData encodes it back to the same 21 bytes.
    byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
    byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
    byte[] DATA_TYPE = BytesUtil.getWord(22, data);
    byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
    // Byte 28 is stored raw and packData writes it back to the same position unchanged.
    byte excrypt = BytesUtil.getByte(28, data);
    // Date (29-32) and time (33-35) are kept as raw byte arrays with no conversion, so packData
    // copies them back exactly.
    byte[] date = BytesUtil.cutBytes(29, 4, data);
    byte[] time = BytesUtil.cutBytes(33, 3, data);
    byte[] lon = BytesUtil.cutBytes(36, 4, data);
    byte[] lat = BytesUtil.cutBytes(40, 4, data);
    byte[] vec1 = BytesUtil.getWord(44, data);
    byte[] vec2 = BytesUtil.getWord(46, data);
    byte[] vec3 = BytesUtil.cutBytes(48, 4, data);
    byte[] direction = BytesUtil.getWord(52, data);
    byte[] altitude = BytesUtil.getWord(54, data);
    byte[] state = BytesUtil.cutBytes(56, 4, data);
    byte[] alarm = BytesUtil.cutBytes(60, 4, data);
    try {
      body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
    } catch (UnsupportedEncodingException e) {
      log.warn("", e);
    }
    body.setVEHICLE_COLOR(VEHICLE_COLOR);
    // packData writes these two bytes as 0x92 then 0x02, matching this class's message type.
    body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
    body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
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

    T809_0x9202 body9202 = (T809_0x9202) message.getMessageBody();
    // -----------消息头-----------
    byte[] head = new byte[22];
    // 90 is the frame length before escaping: 1 start byte + 22 header + 64 body + 2 check bytes +
    // 1 end byte.
    byte[] datalength = BytesUtil.int2bytes4(90);// 数据长度字节
    datalength = BytesUtil.getBigDWord(0, datalength);
    System.arraycopy(datalength, 0, head, 0, datalength.length);
    // The serial number's four bytes are copied in the reverse of int2bytes4's order, while the
    // length, centre id and key go through getBigDWord instead.
    byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
    head[4] = MSG_SN[3];
    head[5] = MSG_SN[2];
    head[6] = MSG_SN[1];
    head[7] = MSG_SN[0];
    // With the 0x00 after it, these two bytes form the message id.
    head[8] = (byte) 0x92;// 消息id字节
    head[9] = 0;
    byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getGnsscentrid());
    MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);// 中心地址 字节
    System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
    // The version flag fills bytes 14-16 when it is three bytes long; byte 17 and the key are
    // written after it, so a longer array would be overwritten there.
    byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
    System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
    head[17] = 0;
    byte[] ENCRYPT_KEY =
        BytesUtil.int2bytes4 (((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
    ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
    System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

    // -----------消息体----------
    byte[] body = new byte[64];
    byte[] vehicle_No = null;
    try {
      vehicle_No = body9202.getVEHICLE_NO().getBytes("GBK");
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    // The plate must encode to at most 21 GBK bytes; more would spill into the colour and data
    // type bytes, which are written after it.
    System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);// 车牌号
    byte vehicle_Color = body9202.getVEHICLE_COLOR();
    body[21] = vehicle_Color;// 颜色
    // Bytes 22-23 form the data type 0x92, 0x02, the value getBody parses back into DATA_TYPE.
    body[22] = (byte) 0x92;// 数据类型
    body[23] = 2;
    // 36 is the body size after its 28-byte prefix: 64 - 28.
    byte[] data_Length = BytesUtil.int2bytes4(36);
    data_Length = BytesUtil.getBigDWord(0, data_Length);// 数据长度 消息体除去前28个字节
    System.arraycopy(data_Length, 0, body, 24, data_Length.length);
    byte excrypt = body9202.getExcrypt();
    body[28] = excrypt;
    // The date must be 4 bytes and the time 3 bytes, so they fill 29-32 and 33-35 and stop before
    // the longitude at 36.
    byte[] date = body9202.getDate();
    System.arraycopy(date, 0, body, 29, date.length);
    byte[] time = body9202.getTime();
    System.arraycopy(time, 0, body, 33, time.length);
    // Four-byte fields use intToByteArray and two-byte fields use int2bytes2, each copied to the
    // offset getBody reads it from.
    byte[] lon = BytesUtil.intToByteArray(body9202.getLon());
    System.arraycopy(lon, 0, body, 36, lon.length);
    byte[] lat = BytesUtil.intToByteArray(body9202.getLat());
    System.arraycopy(lat, 0, body, 40, lat.length);
    byte[] vec1 = BytesUtil.int2bytes2(body9202.getVec1());
    System.arraycopy(vec1, 0, body, 44, vec1.length);
    byte[] vec2 = BytesUtil.int2bytes2(body9202.getVec2());
    System.arraycopy(vec2, 0, body, 46, vec2.length);
    byte[] vec3 = BytesUtil.intToByteArray(body9202.getVec3());
    System.arraycopy(vec3, 0, body, 48, vec3.length);
    byte[] direction = BytesUtil.int2bytes2(body9202.getDirection());
    System.arraycopy(direction, 0, body, 52, direction.length);
    byte[] altitude = BytesUtil.int2bytes2(body9202.getAltitude());
    System.arraycopy(altitude, 0, body, 54, altitude.length);
    byte[] state = BytesUtil.intToByteArray(body9202.getState());
    System.arraycopy(state, 0, body, 56, state.length);
    byte[] alarm = BytesUtil.intToByteArray(body9202.getAlarm());
    System.arraycopy(alarm, 0, body, 60, alarm.length);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] mes = null;
    try {
      // A placeholder for the start flag, replaced by 0x5B once the frame is escaped.
      bos.write((byte) 0);
      bos.write(head);
      bos.write(body);
      // Three trailing placeholders: two for the check code and one for the end flag.
      bos.write((byte) 0);
      bos.write(0);
      bos.write(0);
      byte[] bosBytes = bos.toByteArray();
      // The check code is computed over the whole unescaped frame, including the placeholders, and
      // lands in the two bytes just before the last one.
      byte[] CRCCode = T809_Util.check(bosBytes);
      bosBytes[bosBytes.length - 3] = CRCCode[0];
      bosBytes[bosBytes.length - 2] = CRCCode[1];
      // Escaping runs after the check code is placed, so the check bytes are escaped too. The
      // flags are set afterwards, so the escape step never sees them.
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
    log.debug("交换车辆定位信息消息" + BytesUtil.bytesToHexString(mes));
    return mes;
  }
}
