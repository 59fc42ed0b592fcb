/*
 * Builds an outgoing command message by reflection. The body class is picked from the numeric
 * type, each param is passed to matching setters, and the result is wrapped with the sender's own
 * header. Any failure surfaces as one IllegalArgumentException naming the command, with the cause
 * attached. This covers an unknown class, a param without '=', or text that does not parse.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IPackage;
import cn.com.allevel.vms.common.protocols.common.CommonMessage;
import cn.com.allevel.vms.common.protocols.common.CommonMessageBody;
import cn.com.allevel.vms.common.util.BytesUtil;

import java.lang.reflect.Method;

/**
 * 指令组包：args[0] 为业务数据类型（如 0x9501），按其消息体类 T809_0x9501 创建消息体，
 * params 每项为 "字段名=值"，调用消息体的 set 方法填写（byte[] 取十六进制）
 */
public class T809_CommandPackage implements IPackage<CommonMessageBody> {

	@Override
	public IMessage<CommonMessageBody> doPack(String[] params, IMessage<CommonMessageBody> sendMessage, Object... args) {
		try {
			// The type becomes upper-case hex, e.g. 0x9501 → "9501". Upper-casing matters for
			// letter digits: 0x950a gives "950a", which becomes "950A".
			CommonMessageBody body = (CommonMessageBody) Class.forName(
					"cn.com.allevel.vms.protocols.tcp.T809.messageBody.T809_0x" + Integer.toHexString((Integer) args[0]).toUpperCase())
					.newInstance();
			for (String param : params) {
				// A limit of 2 keeps any later '=' inside the value, so "X=a=b" sets X to "a=b".
				String[] nameValue = param.split("=", 2);
				for (Method method : body.getClass().getMethods()) {
					// getMethods includes inherited public setters. Every one-argument match is
					// invoked, and a name with no matching setter is silently skipped.
					if (method.getName().equals("set" + nameValue[0]) && method.getParameterTypes().length == 1) {
						method.invoke(body, value(method.getParameterTypes()[0], nameValue[1]));
					}
				}
			}
			// The header's ID is overwritten so it agrees with the body type that was actually
			// created.
			sendMessage.getMessageHeader().setMessageID(body.getMessageID());
			return new CommonMessage<CommonMessageBody>(body.getMessageID(), sendMessage.getMessageHeader(), body);
		} catch (Exception e) {
			throw new IllegalArgumentException("command " + args[0], e);
		}
	}

	/**
	 * Parses text for the primitive setter types, decodes hex for byte[], and passes anything else
	 * as the raw String. A bad number throws NumberFormatException.
	 */
	private static Object value(Class<?> type, String text) {
		if (type == byte.class) {
			return Byte.valueOf(text);
		} else if (type == short.class) {
			return Short.valueOf(text);
		} else if (type == int.class) {
			return Integer.valueOf(text);
		} else if (type == long.class) {
			return Long.valueOf(text);
		} else if (type == byte[].class) {
			return BytesUtil.toStringHex(text);
		}
		return text;
	}
}
