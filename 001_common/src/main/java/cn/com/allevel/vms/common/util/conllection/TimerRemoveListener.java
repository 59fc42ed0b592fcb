/*
 * Abstract callback tied to an ICollection type that carries a period and a delay, both fixed at
 * construction because neither has a setter.
 */
package cn.com.allevel.vms.common.util.conllection;

/**
 * 固定时间触发key删除
 */
public abstract class TimerRemoveListener<T extends ICollection> {
	private int period;
	private int delay;
	
	protected TimerRemoveListener(int period,int delay){
		this.period = period;
		this.delay = delay;
	}
	
	public abstract void onTimeRemove(T collection);

	public int getPeriod() {
		return period;
	}

	public int getDelay() {
		return delay;
	}
}
