/*
 * Keeps one shared registry that maps connection names to MessageConnect queues. Callers create
 * the queues with initMessageConnects, then fetch each by name to send or receive.
 */
package cn.com.allevel.vms.common.messagebus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BusManager {
	private static BusManager instance=null;
	HashMap messageConnects = new HashMap();
	public static BusManager getBusInstance(){
		if(instance==null){
			instance = new BusManager();
		}
		return instance;
	}
 	public void  initMessageConnects(String[] connectName){
		for(int i=0;i<connectName.length;i++){
			// Reusing a name replaces its earlier MessageConnect.
			messageConnects.put(connectName[i], new MessageConnect(connectName[i]));
		}
	}
 	public MessageConnect  getMessageConnect(String connectName){
 		// An unknown name yields null.
 		return (MessageConnect)messageConnects.get(connectName);
	}
 	public String  getAllMessageConnect(){
 		String alllist ="";
 		 Iterator iter = messageConnects.entrySet().iterator(); 
 		 while (iter.hasNext()) { 
 		 Map.Entry entry = (Map.Entry) iter.next(); 
 		 // Each name is followed by a comma, in HashMap order: names a and b give "a,b," or
 		 // "b,a,", and an empty registry gives "".
 		 alllist += entry.getKey()+",";
 		}	
 		return alllist;
	}
}
