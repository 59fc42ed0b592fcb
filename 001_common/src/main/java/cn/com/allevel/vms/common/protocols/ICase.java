/*
 * Frame-splitting contract: head, end and cover bytes delimit frames, and disassembly returns one
 * map per frame.
 */
package cn.com.allevel.vms.common.protocols;

import java.util.List;
import java.util.Map;

public interface ICase {

	public byte[] dataFix(Object data);

	public boolean doCase(Object new_data);

	public byte getCover(byte[] data);

	public byte getDataEnd(byte[] data);

	public byte getDataHead(byte[] data);

	public List<Map<String, Object>> disassembly(Map<String, Object> map,
			String protocolName, String hashcode);

}
