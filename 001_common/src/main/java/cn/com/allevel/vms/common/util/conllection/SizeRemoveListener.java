/*
 * Abstract callback tied to an ICollection type that holds a size threshold, which can be changed
 * after construction.
 */
package cn.com.allevel.vms.common.util.conllection;

/**
 * 按大小触发删除的监听器
 */
public abstract class SizeRemoveListener<T extends ICollection> {
	/**
	 * The only constructor always overwrites this default of 1.
	 */
	private int size = 1;
	
	public SizeRemoveListener(int size){
		this.size = size;
	}
	
	public abstract void onSizeRemove(T collection);

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
