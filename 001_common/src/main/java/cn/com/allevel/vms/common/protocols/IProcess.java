/*
 * Empty marker interface with type parameter B and no members.
 */
package cn.com.allevel.vms.common.protocols;

public interface IProcess<B> {

}
