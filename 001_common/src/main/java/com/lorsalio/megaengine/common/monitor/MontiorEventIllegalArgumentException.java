/*
 * Unchecked exception thrown when a monitor event's type or status child is missing or blank.
 */
package com.lorsalio.megaengine.common.monitor;

public class MontiorEventIllegalArgumentException extends IllegalArgumentException {
	private static final long serialVersionUID = -8704018217405975348L;

	public MontiorEventIllegalArgumentException(String msg) {
		super(msg);
	}
}
