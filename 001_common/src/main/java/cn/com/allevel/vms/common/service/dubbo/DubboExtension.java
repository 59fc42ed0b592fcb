/*
 * Immutable triple naming an extension interface, extension name and implementing class, all set
 * once in the constructor.
 */
package cn.com.allevel.vms.common.service.dubbo;

/**
 * dubbo扩展点配置：扩展接口名、扩展名、实现类名
 */
public class DubboExtension {
	private String type;
	private String name;
	private String extClass;

	public DubboExtension(String type, String name, String extClass) {
		this.type = type;
		this.name = name;
		this.extClass = extClass;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getExtClass() {
		return extClass;
	}
}
