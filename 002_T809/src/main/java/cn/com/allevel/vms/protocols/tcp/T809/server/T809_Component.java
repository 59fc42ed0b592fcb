/*
 * Runs the TCP side of 809 access on Grizzly. init builds and wires the protocol handler,
 * registers this instance for replies, and sets up listeners. start binds the transport. Each read
 * copies the bytes and records the connection under its peer-address text, then hands key and
 * bytes to the handler; response later finds the connection by that key and writes back. init must
 * precede start, which uses handler and props, and stop expects start to have created transport.
 */
package cn.com.allevel.vms.protocols.tcp.T809.server;

import cn.com.allevel.vms.common.AbstractComponent;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.protocols.IResponseMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.grizzly.Buffer;
import org.glassfish.grizzly.Connection;
import org.glassfish.grizzly.filterchain.BaseFilter;
import org.glassfish.grizzly.filterchain.FilterChainBuilder;
import org.glassfish.grizzly.filterchain.FilterChainContext;
import org.glassfish.grizzly.filterchain.NextAction;
import org.glassfish.grizzly.filterchain.TransportFilter;
import org.glassfish.grizzly.memory.Buffers;
import org.glassfish.grizzly.nio.transport.TCPNIOTransport;
import org.glassfish.grizzly.nio.transport.TCPNIOTransportBuilder;

/**
 * 809 接入组件：创建 809 处理器，初始化监听器，在配置的地址端口上接收下级平台的 TCP 连接
 */
public class T809_Component extends AbstractComponent implements IResponseMethod {
	private static Log log = LogFactory.getLog(T809_Component.class);

	private T809_ProtocolHandler handler;
	private TCPNIOTransport transport;
	// 链路识别码 -> 连接
	private Map<String, Connection<?>> connections = new ConcurrentHashMap<String, Connection<?>>();

	@Override
	public boolean init(String[] params) {
		if (!super.init(params)) {
			return false;
		}
		handler = new T809_ProtocolHandler(props);
		Map<String, Object> dependences = new HashMap<String, Object>();
		dependences.put("poolManager", poolManager);
		dependences.put("serviceManager", serviceManager);
		handler.init(busManager, dependences);
		// Other code fetches this instance from cache_response under "response" to call the
		// response method.
		LocalCacheManager.getCache("cache_response").put("response", this);
		return initListener(handler);
	}

	@Override
	public boolean start() {
		FilterChainBuilder chain = FilterChainBuilder.stateless();
		chain.add(new TransportFilter());
		chain.add(new BaseFilter() {
			@Override
			public NextAction handleRead(FilterChainContext ctx) throws IOException {
				Buffer buffer = ctx.getMessage();
				// The whole readable buffer is copied as one chunk. Frame boundaries are left to
				// the handler's splitter.
				byte[] data = new byte[buffer.remaining()];
				buffer.get(data);
				// The peer address's string form is the link key. It travels with the bytes so a
				// reply reaches the same socket.
				String key = String.valueOf(ctx.getConnection().getPeerAddress());
				// Put again on every read, so a reconnect from the same address replaces the older
				// connection.
				connections.put(key, ctx.getConnection());
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", key);
				map.put("data", data);
				try {
					// Handled synchronously on the read thread. A failure is only logged with the
					// key, and the connection stays open.
					handler.getProtocolReceivceCallable(map).call();
				} catch (Exception e) {
					log.warn(key, e);
				}
				// Stopping here marks the bytes as consumed by this filter.
				return ctx.getStopAction();
			}

			@Override
			public NextAction handleClose(FilterChainContext ctx) throws IOException {
				// Removing on close makes a later response for this key log "no connection"
				// instead of writing.
				connections.remove(String.valueOf(ctx.getConnection().getPeerAddress()));
				return ctx.getStopAction();
			}
		});
		transport = TCPNIOTransportBuilder.newInstance().build();
		transport.setProcessor(chain.build());
		try {
			// host and port come from props; port must be numeric text.
			transport.bind(props.getProperty("host"), Integer.parseInt(props.getProperty("port")));
			transport.start();
		} catch (IOException e) {
			log.error("T809 port open failed", e);
			return false;
		}
		log.info("T809 listening on " + props.getProperty("host") + ":" + props.getProperty("port"));
		// The parent's start runs only after the bind and transport start succeed.
		return super.start();
	}

	@Override
	public boolean stop() {
		try {
			transport.shutdownNow();
		} catch (IOException e) {
			log.warn("", e);
		}
		return super.stop();
	}

	/**
	 * 把 data 写到 key 所指的连接
	 */
	@Override
	public void response(Map<String, Object> result) {
		Connection<?> connection = connections.get(result.get("key"));
		if (connection == null) {
			log.warn("no connection " + result.get("key"));
			return;
		}
		// data must already be the complete byte[] frame. It is wrapped with the transport's
		// memory manager and written as is.
		connection.write(Buffers.wrap(transport.getMemoryManager(), (byte[]) result.get("data")));
	}
}
