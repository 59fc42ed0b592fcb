/*
 * Kafka encoder that turns a list of DataValue into bytes through Java serialization in BeanUtils,
 * yielding null when serialization fails.
 */
package cn.com.allevel.vms.common.util;

import cn.com.allevel.vms.api.bean.DataValue;

import java.util.List;

import kafka.serializer.Encoder;
import kafka.utils.VerifiableProperties;

public class MyEncoder implements Encoder<List<DataValue>>{
	
	
	/**
	 * The properties are accepted but not read.
	 */
	public MyEncoder(VerifiableProperties props) {   
	  
    }

	@Override
	public byte[] toBytes(List<DataValue> list) {
		return BeanUtils.object2Bytes(list);
	}
 
}
