/*
 * Plain holder for terminal parameter values, with each field read and written only through its
 * getter and setter. No method checks, parses or converts anything, so addresses, ports and the
 * heartbeat interval stay strings exactly as they were set, and any validation falls to the code
 * that fills or reads them.
 */
package cn.com.allevel.vms.common.util;

/**
 * 终端参数下发新增参数
 *
 */
public class TerminalParamsValues {
	private String mainIp; // 主平台IP地址
	private String mainPort; // 主平台端口
	private String backupIp; // 备份平台IP地址
	private String backupPort; // 备份平台端口
	private String heartbeatInterval; // 心跳间隔/秒
	/**
	 * The fields from here down have no descriptions; their meaning is defined by the callers that
	 * set them, not by anything in this class.
	 */
	private String vehicleID;
	/**
	 * The int and long fields read as 0 until set, while every String field reads as null.
	 */
	private int cmdID;
	private int status;
	/**
	 * Held as long, unlike cmdID and status, so it can carry values beyond the int range.
	 */
	private long seqID;
	private String cmdContent;
	private String content;
	/**
	 * Speed values are kept as strings too, so comparing them numerically needs a parse by the
	 * caller.
	 */
	private String overSpeed;
	private String overSpeedTime;
	
	public String getOverSpeed() {
		return overSpeed;
	}

	public void setOverSpeed(String overSpeed) {
		this.overSpeed = overSpeed;
	}

	public String getOverSpeedTime() {
		return overSpeedTime;
	}

	public void setOverSpeedTime(String overSpeedTime) {
		this.overSpeedTime = overSpeedTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	public int getCmdID() {
		return cmdID;
	}

	public void setCmdID(int cmdID) {
		this.cmdID = cmdID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSeqID() {
		return seqID;
	}

	public void setSeqID(long seqID) {
		this.seqID = seqID;
	}

	public String getCmdContent() {
		return cmdContent;
	}

	public void setCmdContent(String cmdContent) {
		this.cmdContent = cmdContent;
	}

	public String getMainIp() {
		return mainIp;
	}

	public void setMainIp(String mainIp) {
		this.mainIp = mainIp;
	}

	public String getMainPort() {
		return mainPort;
	}

	public void setMainPort(String mainPort) {
		this.mainPort = mainPort;
	}

	public String getBackupIp() {
		return backupIp;
	}

	public void setBackupIp(String backupIp) {
		this.backupIp = backupIp;
	}

	public String getBackupPort() {
		return backupPort;
	}

	public void setBackupPort(String backupPort) {
		this.backupPort = backupPort;
	}

	public String getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(String heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}
}
