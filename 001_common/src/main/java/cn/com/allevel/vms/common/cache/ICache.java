package cn.com.allevel.vms.common.cache;

import cn.com.allevel.vms.common.util.conllection.ICollection;

import java.util.Map;

/**
 * 本地缓存接口，用于缓存业务逻辑需要的数据
 *
 */
public interface ICache extends Map<Object, Object>, ICollection {

}
