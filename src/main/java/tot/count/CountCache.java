package tot.count;

import java.util.LinkedList;

/**
 * Buffers CountBean records in a shared static list; nothing in this class drains it, so whoever
 * consumes it owns removal. add locks the list, and a consumer drains it holding the same lock.
 */
public class CountCache {
	//点击统计缓存类
	public static LinkedList list = new LinkedList();
	
	public static void add(CountBean cb){
		// Null beans are silently dropped, so the list never holds null entries.
		if(cb!=null){
			synchronized(list){
				list.add(cb);
			}
		}
	}
}
