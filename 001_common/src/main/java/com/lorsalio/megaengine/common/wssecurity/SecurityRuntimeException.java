/*
 * Unchecked exception for this package's security processing; EncryptTransform.fill throws it when
 * an input element has no matching schema entry, so it reaches callers of read without being
 * declared.
 */
package com.lorsalio.megaengine.common.wssecurity;

public class SecurityRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 4560812532708727341L;

	public SecurityRuntimeException() {
		super();
	}

	/**
	 * @param paramString
	 */
	public SecurityRuntimeException(String paramString) {
		super(paramString);
	}

	/**
	 * @param paramThrowable
	 */
	public SecurityRuntimeException(Throwable paramThrowable) {
		super(paramThrowable);
	}

	/**
	 * @param paramString
	 * @param paramThrowable
	 */
	public SecurityRuntimeException(String paramString, Throwable paramThrowable) {
		super(paramString, paramThrowable);
	}

}
