/*
 * Serializable holder of a vehicle id, a command id and a long sequence number, kept as plain
 * properties with no checks in the setters.
 */
package com.cnpc.vms.coherence.entity;

import java.io.Serializable;

/**
 * 待应答的终端指令
 */
public class DCommandInfo implements Serializable {
	private String vehicleId;
	private int cmdID;
	private long seqID;

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public int getCmdID() {
		return cmdID;
	}

	public void setCmdID(int cmdID) {
		this.cmdID = cmdID;
	}

	public long getSeqID() {
		return seqID;
	}

	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}
}
