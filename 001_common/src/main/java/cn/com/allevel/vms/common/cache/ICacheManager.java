package cn.com.allevel.vms.common.cache;

/**
 * CacheManager是用于管理多个Cache，使其有效隔离
 *
 */
public interface ICacheManager {

}
