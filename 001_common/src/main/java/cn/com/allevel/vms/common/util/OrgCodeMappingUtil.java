/*
 * Translates old organisation codes into new ones using a table loaded from an XML file when each
 * instance is created. readFile maps every child element's name text to its value text, and
 * alterVid returns the mapped value, or null for a code the table lacks.
 */
package cn.com.allevel.vms.common.util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class OrgCodeMappingUtil {
	private static Log log = LogFactory.getLog(OrgCodeMappingUtil.class);
	/**
	 * A field initializer, so each new instance re-reads the file from disk.
	 */
	public Map<String,String> alldata = readFile();
	public String alterVid(String oldCode){
		return alldata.get(oldCode);
	}
	
	public Map<String, String> readFile() {
		//读取文件
		File file = new File("../config/distributeData/component/orgmapping.xml");
		//map存放新旧编码映射
		Map<String,String>  map = new HashMap<String,String>();
		// The relative path depends on the working directory; a missing or unreadable file prints
		// a stack trace and leaves the map empty.
		try {
			//dom4j处理xml文件
			SAXReader reader =  new SAXReader();
	
	        Document doc = reader.read(file);
	        
	        Element root = doc.getRootElement();
	        
	        List<Element> ele = root.elements();
	        for (Element l : ele) {
	        	//xml中唯一可区分的参数为name,value
	        	String oldCode = l.elementText("name");
	        	String newCode = l.elementText("value");
	        	// A name that appears twice keeps the value of its last element.
	        	map.put(oldCode, newCode);
	        }
	        return map;
       } catch (Exception e) {
           e.printStackTrace();
       }
       return map;	}
	
	public static void main(String[] args) {
		 OrgCodeMappingUtil  util = new OrgCodeMappingUtil();
		 log.debug(util.alterVid("00023722"));
	}
}
