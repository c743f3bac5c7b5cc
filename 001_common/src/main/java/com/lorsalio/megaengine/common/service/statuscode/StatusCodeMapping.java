/*
 * Lazily created singleton registry that maps a type string to the StatusObserver used to convert
 * status codes of that type.
 */
package com.lorsalio.megaengine.common.service.statuscode;

import java.util.concurrent.ConcurrentHashMap;

public class StatusCodeMapping {
	private static volatile StatusCodeMapping instance = null;
	private ConcurrentHashMap<String, StatusObserver> observers = null;
	
	private StatusCodeMapping(){
		this.observers = new ConcurrentHashMap<String, StatusObserver>();
	}
	
	public static StatusCodeMapping getInstance(){
		if (instance == null) {
			synchronized (StatusCodeMapping.class) {
				if (instance == null) {
					instance = new StatusCodeMapping();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * A later add for the same type replaces the earlier observer.
	 */
	public void add(String type, StatusObserver observer){
		observers.put(type, observer);
	}
	
	public StatusObserver getObserver(String type){
		// Returns null for a type that was never registered.
		if(observers.containsKey(type))
			return observers.get(type);
		else 
			return null;
	}
	
}
