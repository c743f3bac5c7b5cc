/*
 * Models an "errorInfo" element that carries the failed operation's name and the error message as
 * attributes.
 */
package com.lorsalio.megaengine.common.model.integration.exception;

import com.lorsalio.megaengine.common.model.AbstractBase;

public class ErrorInfo extends AbstractBase {
	private static final long serialVersionUID = 1630540969228162935L;

	/**
	 * ErrorInfoUtil compares a response child's local name with this value to spot an error reply.
	 */
	public static final String LocalName = "errorInfo";
	public static final String OperationName = "operationName";
	public static final String ErrorMessage = "errorMessage";
	public static final String NotAvailable = "notAvailable";

	public ErrorInfo(String operationName, String errorMessage) {
		super(LocalName);
		setOperationName(operationName);
		setErrorMessage(errorMessage);
	}

	public void setOperationName(String operationName) {
		// Null or empty input becomes "notAvailable", so the attribute is never set to an empty
		// value. The error message setter below follows the same rule.
		if ((operationName == null) || (operationName.length() == 0))
			operationName = NotAvailable;
		this.setAttribute(OperationName, operationName);
	}

	public void setErrorMessage(String errorMessage) {
		if ((errorMessage == null) || (errorMessage.length() == 0))
			errorMessage = NotAvailable;
		this.setAttribute(ErrorMessage, errorMessage);
	}

}
