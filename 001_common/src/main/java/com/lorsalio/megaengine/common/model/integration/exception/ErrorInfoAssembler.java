/*
 * Rebuilds an ErrorInfo from a response Event's child element by copying its operationName and
 * errorMessage attributes.
 */
package com.lorsalio.megaengine.common.model.integration.exception;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.process.event.Event;

public class ErrorInfoAssembler {

	public static ErrorInfo create(Event responseEvent) {
		if (responseEvent == null)
			throw new NullPointerException("Response Event is null.");
		// The event's child may be null, and the overload below then throws NullPointerException.
		return create(responseEvent.getChildElementExtensible());
	}

	public static ErrorInfo create(ElementExtensible elementExtensible) {
		if (elementExtensible == null)
			throw new NullPointerException("ElementExtensible is null.");

		// If either attribute comes back null or empty, the ErrorInfo setters put "notAvailable"
		// in its place.
		String operationName = elementExtensible.getAttribute(ErrorInfo.OperationName);
		String errorMessage = elementExtensible.getAttribute(ErrorInfo.ErrorMessage);
		return new ErrorInfo(operationName, errorMessage);
	}
}
