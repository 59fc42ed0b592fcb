/*
 * Reads a whole XML document from the given Reader with dom4j's SAXReader and returns its root as
 * an XmlElement, turning DocumentException into XmlException.
 */
package cn.com.allevel.vms.common.util.xml;

import java.io.Reader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * xml解析器，基于dom4j读取整个文档
 */
public class XmlParser {
	private Reader reader;

	public XmlParser(Reader reader) {
		this.reader = reader;
	}

	/**
	 * 解析xml，返回根元素
	 */
	public XmlElement parse() throws XmlException {
		try {
			return new XmlElement(new SAXReader().read(reader).getRootElement());
		} catch (DocumentException e) {
			throw new XmlException("parse xml failed", e);
		}
	}
}
