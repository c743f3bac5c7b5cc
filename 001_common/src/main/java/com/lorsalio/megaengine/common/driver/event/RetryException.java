/*
 * Checked exception carrying a one-character error code next to its message, and the code can be
 * read and replaced after construction.
 */
package com.lorsalio.megaengine.common.driver.event;

public class RetryException extends Exception {

	private static final long serialVersionUID = -5193091282828305200L;

	private char errCd;
	
	public RetryException(char errCd, String message) {
		super(message);
		this.errCd = errCd;
	}

	public char getErrCd() {
		return errCd;
	}

	public void setErrCd(char errCd) {
		this.errCd = errCd;
	}
	
}
