/*
 * Checked exception for console operations, offering the four standard message and cause
 * constructors of Exception.
 */
package com.lorsalio.megaengine.common.console;

public class ConsoleException extends Exception {

	private static final long serialVersionUID = 8911245563977885715L;

	public ConsoleException() {
		super();
	}
	
	public ConsoleException(String msg) {
		super(msg);
	}
	
	public ConsoleException(Throwable t) {
		super(t);
	}
	
	public ConsoleException(String msg, Throwable t) {
		super(msg, t);
	}

}
