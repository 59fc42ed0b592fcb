/*
 * Serializable config whose only state is the set of vehicle ids to forward; the getter returns
 * that stored HashSet itself, so callers that change it change this config.
 */
package com.cnpc.vms.coherence.entity;

import java.io.Serializable;
import java.util.HashSet;

/**
 * 上级平台配置
 */
public class SUpPlateformConfig implements Serializable {
	/** 转发的车辆编号 */
	private HashSet<Integer> vehicleIdList;

	public HashSet<Integer> getVehicleIdList() {
		return vehicleIdList;
	}

	public void setVehicleIdList(HashSet<Integer> vehicleIdList) {
		this.vehicleIdList = vehicleIdList;
	}
}
