package cn.com.allevel.vms.common.util.conllection;

/**
 * 集合标识
 */
public interface ICollection {

}
