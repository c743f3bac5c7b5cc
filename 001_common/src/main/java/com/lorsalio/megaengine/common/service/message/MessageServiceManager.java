/*
 * Lazily created singleton that holds one MessageServiceObserver for the process;
 * setMessageObserver replaces it, and getObserver returns null until one has been set.
 */
package com.lorsalio.megaengine.common.service.message;

public class MessageServiceManager {
	private static MessageServiceManager instance = null;
	private MessageServiceObserver msgSvcObserver = null;
	
	
	
	private MessageServiceManager() {
	}
	
	public static MessageServiceManager getInstance(){
		if (instance == null) {
			synchronized (MessageServiceManager.class) {
				// The second check under the lock keeps two racing threads from each creating an
				// instance.
				if (instance == null) {
					instance = new MessageServiceManager();
				}
			}
		}
		
		return instance;
	}
	
	public void setMessageObserver(MessageServiceObserver msgSvcObserver){
		this.msgSvcObserver = msgSvcObserver;
	}
	
	public MessageServiceObserver getObserver(){
		return this.msgSvcObserver;
	}
	
	
	
	
	
	
}
