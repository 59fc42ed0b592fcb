/*
 * Serializable holder for a terminal's answer to a command: command id, sequence id, vid, result
 * code and content. All are set and read through plain accessors with no validation.
 */
package com.cnpc.vms.coherence.entity;

import java.io.Serializable;

/**
 * 终端指令应答，result 0 应答 1 超时
 */
public class DTerminalCommandResponse implements Serializable {
	private int cmdID;
	private long seqID;
	private String vid;
	/**
	 * Defaults to 0, which by the class comment means answered, so a response whose result was
	 * never set looks like a reply rather than a timeout.
	 */
	private int result;
	private String content;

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

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
