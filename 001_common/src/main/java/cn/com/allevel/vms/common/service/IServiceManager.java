/*
 * Looks up consumers and providers by name; init takes configuration names and can fail with file,
 * XML, reflective class-loading, instantiation, Dubbo, I/O or ZooKeeper errors.
 */
package cn.com.allevel.vms.common.service;

import cn.com.allevel.vms.common.exception.DubboException;
import cn.com.allevel.vms.common.util.xml.XmlException;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.zookeeper.KeeperException;

public interface IServiceManager {
	public Consumer getConsumer(String name);

	public Provider getProvider(String name);

	public void init(String[] configNames) throws FileNotFoundException, XmlException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, DubboException, IOException, KeeperException,
			InterruptedException;
}
