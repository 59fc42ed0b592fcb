/*
 * Drives both directions of a protocol through one IProtocolAnalysis, found by name in
 * ProtocolAnalysisFactory or passed in directly. doAccessProcess unpacks a frame and creates an
 * empty reply body of the handler's second type argument. It then builds the reply header through
 * the subclass hooks, lets the IBusiness fill the message and packs it. doSendTerminalProcess does
 * the same for an outbound body that an IPackage fills. Unpack, instantiation and pack failures
 * are caught and give null.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.exception.ProtocolCheckExeption;
import cn.com.allevel.vms.common.exception.ProtocolEscapeExeption;
import cn.com.allevel.vms.common.exception.ProtocolPackException;
import cn.com.allevel.vms.common.exception.ProtocolProcessNotFoundException;
import cn.com.allevel.vms.common.protocols.IBusiness;
import cn.com.allevel.vms.common.protocols.IMessage;
import cn.com.allevel.vms.common.protocols.IMessageBody;
import cn.com.allevel.vms.common.protocols.IMessageHeader;
import cn.com.allevel.vms.common.protocols.IPackage;
import cn.com.allevel.vms.common.protocols.IProcessTemplete;
import cn.com.allevel.vms.common.protocols.IProtocolAnalysis;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public abstract class AbstractProcessTemplete implements IProcessTemplete {
	private static final Log log = LogFactory
			.getLog(AbstractProcessTemplete.class);
	private IProtocolAnalysis analysis;
	/**
	 * Static, so every subclass shares this one cache.
	 */
	protected final static ICache commandSeqIDCache = LocalCacheManager
			.getCache("_commandSeqIDCache");

	/**
	 * If the factory cannot resolve the name, analysis stays null.
	 */
	protected AbstractProcessTemplete(String name) {
		analysis = ProtocolAnalysisFactory.getInstence().getProtocolAnalysis(
				name);
	}

	protected AbstractProcessTemplete(IProtocolAnalysis analysis) {
		this.analysis = analysis;
	}

	@Override
	public abstract Object getMessageID(byte[] data);

	/**
	 * Receives the new body's simple class name; a body class LoginAck gives "LoginAck".
	 */
	protected abstract IMessageHeader getMessageHeader(Object commandID);

	/**
	 * Runs after the outbound header's ID is set and before the IPackage fills the body.
	 */
	protected abstract void setSendHeader(IMessageHeader sendHeader,
			Object... args);

	/**
	 * Runs before the handler, so that fields of the request header can be copied into the reply
	 * header.
	 */
	protected abstract void setReturnHeader(IMessageHeader receiveHeader,
			IMessageHeader returnHeader, Object... args);

	@Override
	public <M extends IMessageBody, R extends IMessageBody> byte[] doAccessProcess(
			byte[] data, IBusiness<M, R> business, Object... args) {
		IMessage<M> message = null;
		// The final catch also turns runtime exceptions from unpack into a null result.
		try {
			message = (IMessage<M>) analysis.unpack(data);
		} catch (ProtocolCheckExeption e) {
			e.printStackTrace();
			return null;
		} catch (ProtocolEscapeExeption e) {
			log.warn("", e);
			return null;
		} catch (ProtocolProcessNotFoundException e) {
			log.warn("", e);
			return null;
		} catch (Exception e) {
			log.warn("", e);
			return null;
		}

		if (message == null) {
			return null;
		}
		IMessageHeader header = message.getMessageHeader();

		// R is argument 1 of the handler class's first declared interface: class Foo implements
		// IBusiness<Req, Ack> gives Ack. A handler declared any other way fails here with an
		// uncaught runtime exception.
		Class<IBusiness<M, R>> clazz = (Class<IBusiness<M, R>>) business
				.getClass();
		Type[] type = clazz.getGenericInterfaces();
		Class<R> returnClass = (Class<R>) ((ParameterizedType) type[0])
				.getActualTypeArguments()[1];
		IMessage<R> returnMessage = null;
		R body = null;
		IMessageHeader returnHeader = null;
		try {
			// R needs an accessible no-argument constructor.
			body = returnClass.newInstance();
		} catch (InstantiationException e) {
			log.warn("", e);
			return null;
		} catch (IllegalAccessException e) {
			log.warn("", e);
			return null;
		}
		int lineState = 0;
		// Subclasses must return a CommonMessageHeader or a subclass of it, because of the cast;
		// the header then takes the body's own ID.
		returnHeader = getMessageHeader(body.getClass().getSimpleName());
		((CommonMessageHeader) returnHeader).setMessageID(body.getMessageID());

		// Runs after the ID is set, so the hook can still overwrite it.
		setReturnHeader(header, returnHeader, args);
		returnMessage = new CommonMessage<R>(body.getMessageID(), returnHeader, body);
		// lineState is always 0 here. The handler may return a different CommonMessage, which is
		// then packed, or null to skip the reply.
		returnMessage = (CommonMessage<R>) business.doBuiness(message, data,
				returnMessage, lineState, args);
		// 判断是否需要发送响应报文
		if (returnMessage == null) {
			return null;
		}

		byte[] resultBytes = null;

		try {
			resultBytes = analysis.pack(returnMessage);
		} catch (ProtocolProcessNotFoundException e) {
			log.warn("", e);
			return null;
		} catch (ProtocolPackException e) {
			log.warn("", e);
			return null;
		}
		return resultBytes;
	}

	@Override
	public <M extends IMessageBody> byte[] doSendTerminalProcess(
			String[] params, IPackage<M> pack, Object... args) {
		// M is argument 0 of the package class's first declared interface: implements
		// IPackage<Locate> gives Locate.
		Class<M> clazz = (Class<M>) pack.getClass();
		Type[] type = clazz.getGenericInterfaces();
		Class<M> returnClass = (Class<M>) ((ParameterizedType) type[0])
				.getActualTypeArguments()[0];
		IMessage<M> message = null;
		M body = null;
		IMessageHeader header = null;
		try {
			body = returnClass.newInstance();
		} catch (InstantiationException e) {
			log.warn("", e);
			return null;
		} catch (IllegalAccessException e) {
			log.warn("", e);
			return null;
		}
		// Unlike the reply path, the header is used only through IMessageHeader, so any header
		// type works.
		header = getMessageHeader(body.getClass().getSimpleName());
		header.setMessageID(body.getMessageID());

		setSendHeader(header, args);
		message = new CommonMessage<M>(body.getMessageID(), header, body);
		message = (CommonMessage<M>) pack.doPack(params, message, args);

		byte[] resultBytes = null;
		try {
			// Pack failures are printed to standard error as well as logged.
			resultBytes = analysis.pack(message);
		} catch (ProtocolProcessNotFoundException e) {
			e.printStackTrace();
			log.warn("", e);
			return null;
		} catch (ProtocolPackException e) {
			e.printStackTrace();
			log.warn("", e);
			return null;
		}
		return resultBytes;
	}

}
