/*
 * Splits a chunked byte stream into frames, where a boundary is an end byte followed at once by a
 * head byte. Each call handles one chunk. The unfinished tail of each stream is kept under the
 * caller's hashcode, so chunks of one stream must arrive in order. Subclasses supply the head, end
 * and cover bytes.
 */
package cn.com.allevel.vms.common.protocols.common;

import cn.com.allevel.vms.common.cache.ICache;
import cn.com.allevel.vms.common.cache.LocalCacheManager;
import cn.com.allevel.vms.common.protocols.ICase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonCase implements ICase {
	/**
	 * Per hashcode, holds the bytes received since the last complete frame. They are prefixed to
	 * the next chunk that does not start with a head byte.
	 */
	protected ICache remainBytesCache = LocalCacheManager
			.getCache("_remainBytesCache");

	@Override
	public byte[] dataFix(Object data) {
		return (byte[]) data;
	}

	@Override
	public List<Map<String, Object>> disassembly(Map<String, Object> map,
			String protocolName, String hashcode) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		byte[] receivedata = (byte[]) map.get("data");
		// The appended getCover byte lets a frame that ends on the chunk's last byte close in this
		// call, but only when that byte equals the head byte.
		byte[] b = new byte[receivedata.length + 1];
		System.arraycopy(receivedata, 0, b, 0, receivedata.length);
		b[receivedata.length] = getCover(receivedata);
		// Data starting with a head byte begins a fresh frame; any earlier cached tail is not
		// joined to it and is dropped.
		if (b[0] == getDataHead(receivedata)) {
			remainBytesCache.remove(hashcode);
			int index = -1;
			// Each frame runs from one past the previous boundary through the end byte, i - index
			// bytes. With head H, end E and a cover other than H, the chunk H x E H y yields H x
			// E, and index becomes 2.
			for (int i = 1; i <= b.length - 2; i++) {
				if (b[i] == getDataEnd(receivedata)
						&& b[i + 1] == getDataHead(receivedata)) {
					byte[] datas = new byte[i - index];
					System.arraycopy(b, index + 1, datas, 0, i - index);
					Map<String, Object> hashmap = new HashMap<>();
					hashmap.put("key", hashcode);
					hashmap.put("data", datas);
					hashmap.put("protocol", protocolName);
					list.add(hashmap);
					index = i;
				}
			}
			// The rest, without the cover byte, is cached as the start of the next frame: H y in
			// the example, or the whole chunk when no boundary was found.
			if (index + 2 < b.length && b[index + 1] == getDataHead(receivedata)) {
				byte[] datas = new byte[b.length - index - 2];
				System.arraycopy(b, index + 1, datas, 0, b.length - index - 2);
				remainBytesCache.put(hashcode, datas);
			}
			return list;
		} else {
			int index = -1;
			for (int i = 0; i <= b.length - 2; i++) {
				if (b[i] == getDataEnd(receivedata)
						&& b[i + 1] == getDataHead(receivedata)) {
					if (index == -1) {
						// The first boundary closes the cached frame: cached H a b plus chunk c E
						// H d gives H a b c E. With nothing cached, the leading bytes alone form
						// the entry.
						byte[] cache = cachedBytes(hashcode);
						byte[] datas = new byte[cache.length + i + 1];
						System.arraycopy(cache, 0, datas, 0, cache.length);
						System.arraycopy(b, 0, datas, cache.length, i + 1);
						Map<String, Object> hashmap = new HashMap<>();
						hashmap.put("key", hashcode);
						hashmap.put("data", datas);
						hashmap.put("protocol", protocolName);
						list.add(hashmap);
						index = i;
						remainBytesCache.remove(hashcode);
					} else if (b[i] == getDataEnd(receivedata)
							&& b[i + 1] == getDataHead(receivedata)) {
						byte[] datas = new byte[i - index];
						System.arraycopy(b, index + 1, datas, 0, i - index);
						Map<String, Object> hashmap = new HashMap<>();
						hashmap.put("key", hashcode);
						hashmap.put("data", datas);
						hashmap.put("protocol", protocolName);
						list.add(hashmap);
						index = i;
					}
				}

			}
			// With no boundary, the whole chunk (b.length - 1 drops the cover byte) is appended to
			// the cache: H a plus b c becomes H a b c.
			if (index == -1) {
				byte[] datacache = cachedBytes(hashcode);
				byte[] datas = new byte[datacache.length + b.length - 1];
				System.arraycopy(datacache, 0, datas, 0, datacache.length);
				System.arraycopy(b, 0, datas, datacache.length, b.length - 1);
				remainBytesCache.put(hashcode, datas);
			} else if (index + 2 < b.length) {
				byte[] datas = new byte[b.length - index - 2];
				System.arraycopy(b, index + 1, datas, 0, b.length - index - 2);
				remainBytesCache.put(hashcode, datas);
			}

			return list;
		}

	}

	/**
	 * A missing entry reads as empty, so joining needs no null check.
	 */
	private byte[] cachedBytes(String hashcode) {
		byte[] cache = (byte[]) remainBytesCache.get(hashcode);
		return cache == null ? new byte[0] : cache;
	}

}
