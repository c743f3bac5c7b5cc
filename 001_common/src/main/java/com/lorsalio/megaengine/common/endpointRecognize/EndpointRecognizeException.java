/*
 * Checked exception thrown while building or changing the endpoint recognition tree; it wraps
 * either a cause or a message.
 */
package com.lorsalio.megaengine.common.endpointRecognize;

public class EndpointRecognizeException extends Exception {

	private static final long	serialVersionUID	= 6309556090583579060L;

	public EndpointRecognizeException(Throwable t) {

		super(t);
	}

	public EndpointRecognizeException(String t) {

		super(t);
	}
}
