/*
 * Checked exception with an optional message and no cause, which callers must declare or catch.
 */
package com.lorsalio.megaengine.common.immp;

public class ImmpClientException extends Exception {

	private static final long serialVersionUID = 2158074456998204419L;

	public ImmpClientException () {
		super();
	}
	
	public ImmpClientException (String message) {
		super(message);
	}
	
}
