/*
 * Unchecked exception that EndpointControl throws to reject a request; getErroMessage returns the
 * given message, or null when the no-argument constructor was used.
 */
package com.lorsalio.megaengine.common.eventHandler;

public class ServiceTerminateException extends RuntimeException {

	private static final long serialVersionUID = -6610364631604420363L;
	
	String message;
	
	public ServiceTerminateException() {
		
	}

	public ServiceTerminateException(String message) {
		super(message);
		this.message = message;
	}
	
	public String getErroMessage() {
		return this.message;
	}
}
