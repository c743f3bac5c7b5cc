/*
 * Process-wide registry of KeyBlockingQueue objects by queue name, kept in a concurrent map. A
 * null or blank name is rejected with IllegalArgumentException on add and yields null on get and
 * remove. Adding a name that already exists replaces its queue.
 */
package com.lorsalio.megaengine.util.queue;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyQueueManager {
	
	private Map<String ,KeyBlockingQueue> keyQueueMap = null; 
	
	/**
	 * Holder class: the JVM creates the single instance once, when getInstance first touches this
	 * class.
	 */
	private static class Singleton {
		private static final KeyQueueManager keyQueueManager = new KeyQueueManager();
	}
	
	private KeyQueueManager(){
		keyQueueMap = new ConcurrentHashMap<String ,KeyBlockingQueue>();
	}
	
	public static KeyQueueManager getInstance(){
	   return Singleton.keyQueueManager;
    }
	
	public void addKeyQueueMap(String queueName, KeyBlockingQueue keyQueue) {
		if(StringUtil.isEmpty(queueName)) {
			throw new IllegalArgumentException("QueueName is not valid ["+queueName+"]");
		}
		
		if(keyQueue == null) {
			throw new IllegalArgumentException("QueueName  ["+queueName+"] is KeyQueue is Null ");
		}
		
		keyQueueMap.put(queueName,keyQueue);
	}
	
	public KeyBlockingQueue removeQueueMap(String queueName) {
		if(StringUtil.isEmpty(queueName)) {
			return null;
		}
		return keyQueueMap.remove(queueName);
	}
	
	public KeyBlockingQueue getKeyQueueMap(String queueName) {
		if(StringUtil.isEmpty(queueName)) {
			return null;
		}
		return keyQueueMap.get(queueName);
	}
	
	

}
