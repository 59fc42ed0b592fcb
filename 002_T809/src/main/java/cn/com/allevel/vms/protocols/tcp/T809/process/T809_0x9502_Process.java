/*
 * Converts between raw bytes and a T809_0x9502 body that carries a plate, a colour, a lens id and
 * a picture size. getBody reads the 28-byte vehicle prefix and then two single bytes at offsets 28
 * and 29. packData writes a 22-byte header and a 30-byte body, both of fixed size, and frames
 * them. Framing must run in this order: reserve placeholder bytes, compute the check code, store
 * it in the two slots before the end, escape, and only then set the 0x5b and 0x5d markers.
 */
package cn.com.allevel.vms.protocols.tcp.T809.process;

import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.protocols.common.CommonMessageHeader;
import cn.com.allevel.vms.common.util.BytesUtil;
import cn.com.allevel.vms.protocols.tcp.T809.T809_MessageHeader;
import cn.com.allevel.vms.protocols.tcp.T809.T809_Process;
import cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x9502;
import cn.com.allevel.vms.protocols.tcp.T809.util.T809_Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 车辆拍照
 */
public class T809_0x9502_Process<B extends IMessageBody> extends T809_Process<B> {
	private static Log log = LogFactory.getLog(T809_0x9502_Process.class);

	@Override
	protected CommonMessageBody getBody(CommonMessageHeader header, byte[] data) {
		T809_0x9502 body = new T809_0x9502();
		byte[] VEHICLE_NO = BytesUtil.cutBytes(0, 21, data);
		byte VEHICLE_COLOR = BytesUtil.getByte(21, data);
		byte[] DATA_TYPE = BytesUtil.getWord(22, data);
		byte[] DATA_LENGTH = BytesUtil.cutBytes(24, 4, data);
		byte[] DATA = BytesUtil.cutBytes(28, data.length - 28, data);
		byte lens_Id = BytesUtil.getByte(28, data);
		// Lens id and size are the first two bytes of DATA; any bytes after offset 29 remain only
		// in DATA.
		byte size = BytesUtil.getByte(29, data);

		try {
			// The plate is decoded from all 21 bytes, so its zero padding stays in the string as
			// NUL characters.
			body.setVEHICLE_NO(new String(VEHICLE_NO, "GBK"));
		} catch (UnsupportedEncodingException e) {
			log.warn("", e);
		}
		body.setVEHICLE_COLOR(VEHICLE_COLOR);
		body.setDATA_TYPE(BytesUtil.parseBytesToShort(DATA_TYPE));
		body.setDATA_LENGTH(BytesUtil.parseBytesToInt(DATA_LENGTH));
		body.setDATA(DATA);
		body.setLens_Id(lens_Id);
		body.setSize(size);
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected byte[] packData(CommonMessage<B> message) {
		T809_0x9502 body9502 = (T809_0x9502) message.getMessageBody();
		byte[] head = new byte[22];
		// The total length is fixed at 1 start + 22 header + 30 body + 2 check + 1 end = 56.
		byte[] datalength = BytesUtil.int2bytes4(56);
		datalength = BytesUtil.getBigDWord(0, datalength);
		System.arraycopy(datalength, 0, head, 0, datalength.length);

		// The sequence-number bytes are written by hand in the reverse of the order int2bytes4
		// returns them.
		byte[] MSG_SN = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getSn());
		head[4] = MSG_SN[3];
		head[5] = MSG_SN[2];
		head[6] = MSG_SN[1];
		head[7] = MSG_SN[0];
		head[8] = (byte) 0x95;
		head[9] = 0;
		byte[] MSG_GNSSCENTERID = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader())
				.getGnsscentrid());
		MSG_GNSSCENTERID = BytesUtil.getBigDWord(0, MSG_GNSSCENTERID);
		System.arraycopy(MSG_GNSSCENTERID, 0, head, 10, MSG_GNSSCENTERID.length);
		byte[] VERSION_FLAG = ((T809_MessageHeader) message.getMessageHeader()).getVersonFlag();
		// The header's version flag is copied from offset 14 at its own length, and head[17] is
		// then set to zero.
		System.arraycopy(VERSION_FLAG, 0, head, 14, VERSION_FLAG.length);
		head[17] = 0;
		byte[] ENCRYPT_KEY = BytesUtil.int2bytes4(((T809_MessageHeader) message.getMessageHeader()).getEncryptKey());
		ENCRYPT_KEY = BytesUtil.getBigDWord(0, ENCRYPT_KEY);
		System.arraycopy(ENCRYPT_KEY, 0, head, 18, 4);

		// 30 = 28-byte vehicle prefix + 1 lens byte + 1 size byte.
		byte[] body = new byte[30];
		// VEHICLE_NO;车牌号
		byte[] vehicle_No = null;
		try {
			vehicle_No = body9502.getVEHICLE_NO().getBytes("GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The zeroed array pads a plate shorter than 21 bytes, which matches the 21-byte slice
		// getBody reads.
		System.arraycopy(vehicle_No, 0, body, 0, vehicle_No.length);
		// VEHICLE_COLOR;车辆牌照颜色
		byte vehicle_Color = body9502.getVEHICLE_COLOR();
		body[21] = vehicle_Color;
		// DATA_TYPE;数据类型
		body[22] = (byte) 0x95;
		body[23] = 2;
		// DATA_LENGTH;数据长度
		byte[] data_Length = BytesUtil.int2bytes4(2);
		data_Length = BytesUtil.getBigDWord(0, data_Length);
		System.arraycopy(data_Length, 0, body, 24, data_Length.length);
		// LENS_ID;通道ID
		byte lensId = body9502.getLens_Id();
		body[28] = lensId;
		// PIC_SIZE;图像分辨率
		byte size = body9502.getSize();
		body[29] = size;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] mes = null;
		try {
			// This leading zero holds the start marker's place; the three zeros after the body
			// reserve two check-code bytes and the end byte.
			bos.write(0);
			bos.write(head);
			bos.write(body);
			bos.write(0);
			bos.write(0);
			bos.write(0);
			byte[] bosBytes = bos.toByteArray();
			// check sees the whole buffer, placeholders included, and its first two bytes go just
			// before the last byte.
			byte[] CRCCode = T809_Util.check(bosBytes);
			bosBytes[bosBytes.length - 3] = CRCCode[0];
			bosBytes[bosBytes.length - 2] = CRCCode[1];
			mes = T809_Util.escapeData(bosBytes);
			// The markers are written after escapeData, so escaping never sees them.
			mes[0] = (byte) 0x5b;
			mes[mes.length - 1] = (byte) 0x5d;
		} catch (IOException e) {
			log.warn("", e);
		} finally {
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					log.warn("", e);
				}
			}
		}
		log.debug("车辆拍照请求" + BytesUtil.bytesToHexString(mes));
		return mes;
	}

}
