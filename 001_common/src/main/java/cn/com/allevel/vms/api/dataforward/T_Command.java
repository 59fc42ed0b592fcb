/*
 * Serializable command message with an integer vehicle id, an integer command code and a free-form
 * parameter string. It is the argument of IDataForwardService.sendTerminalCommand.
 */
package cn.com.allevel.vms.api.dataforward;

import java.io.Serializable;

/**
 * 转发给 809 服务的终端指令（0x14 实时定位转发）
 */
public class T_Command implements Serializable {
	private int vid;
	private int command;
	private String params;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
