/*
 * Checked exception for XML parse failures, optionally with a cause; XmlParser wraps dom4j errors
 * in it.
 */
package cn.com.allevel.vms.common.util.xml;

/**
 * xml解析异常
 */
public class XmlException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlException(String msg) {
		super(msg);
	}

	public XmlException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
