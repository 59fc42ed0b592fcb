/*
 * Thin wrapper over a dom4j Element that looks up attributes and child elements by name and wraps
 * each child it returns in a new XmlElement.
 */
package cn.com.allevel.vms.common.util.xml;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * xml元素，包装dom4j的Element
 */
public class XmlElement {
	private Element element;

	public XmlElement(Element element) {
		this.element = element;
	}

	/**
	 * 属性值，不存在时返回null
	 */
	public String getAttribute(String name) {
		return element.attributeValue(name);
	}

	/**
	 * 第一个同名直接子元素，不存在时返回null
	 */
	public XmlElement getChildElement(String name) {
		Element e = element.element(name);
		return e == null ? null : new XmlElement(e);
	}

	/**
	 * 所有同名直接子元素，按文档顺序，不会返回null
	 */
	public List<XmlElement> getChildElements(String name) {
		List<XmlElement> list = new ArrayList<XmlElement>();
		// dom4j returns a raw list, hence the cast on each item; a name with no matches gives an
		// empty list.
		for (Object e : element.elements(name)) {
			list.add(new XmlElement((Element) e));
		}
		return list;
	}
}
