/*
 * Lazily creates one shared factory that maps protocol names to IProtocolAnalysis class names read
 * from /META-INF/protocols.properties on the classpath. A name's analysis is instantiated by
 * reflection on its first request and served from a concurrent cache afterwards.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.protocols.IProtocolAnalysis;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolAnalysisFactory {
	private static ProtocolAnalysisFactory fac;

	private static Properties properties;
	private static String configPath = "/META-INF/protocols.properties";
	private static Map<String, IProtocolAnalysis> cacheMap;
	private static Log log = LogFactory.getLog(ProtocolAnalysisFactory.class);

	public static synchronized ProtocolAnalysisFactory getInstence() {
		// Lazy creation is synchronized, so a second caller waits until the properties are loaded.
		if (fac == null) {
			fac = new ProtocolAnalysisFactory();
			cacheMap = new ConcurrentHashMap<String, IProtocolAnalysis>();
			URL configURL = ProtocolAnalysisFactory.class
					.getResource(configPath);

			// Without this resource, properties stays null, and every later cache miss fails and
			// returns null.
			if (configURL != null) {
				properties = new Properties();
				try (InputStream in = ProtocolAnalysisFactory.class
						.getResourceAsStream(configPath)) {
					// A read failure is only logged; the factory is still returned.
					properties.load(in);
				} catch (Exception e) {
					log.warn("", e);
				}
			}
		}
		return fac;
	}

	public IProtocolAnalysis getProtocolAnalysis(String name) {
		IProtocolAnalysis protocolAnalysis = null;
		// A mapped name is loaded, built with its no-argument constructor and cached. An unmapped
		// name makes Class.forName(null) throw, which is logged and returns null without caching,
		// so the next call tries again.
		if (cacheMap.containsKey(name)) {
			protocolAnalysis = cacheMap.get(name);
		} else {
			Class<?> clazz;
			try {
				clazz = Class.forName(properties.getProperty(name));
				protocolAnalysis = (IProtocolAnalysis) clazz.newInstance();
				cacheMap.put(name, protocolAnalysis);
			} catch (Exception e) {
				log.warn("", e);
			}
		}
		return protocolAnalysis;
	}
}
