/*
 * Tells whether a response Event carries an error reply by checking that its child element's local
 * name is "errorInfo". A null event or a null child yields false.
 */
package com.lorsalio.megaengine.common.model.integration.exception;

import com.mobicware.core.xom.extensible.ElementExtensible;
import com.mobicware.process.event.Event;

public class ErrorInfoUtil {

	public static boolean isErrorInfo(Event responseEvent) {
		if (responseEvent == null)
			return false;

		ElementExtensible childElem = responseEvent.getChildElementExtensible();

		if (childElem == null)
			return false;

		if (ErrorInfo.LocalName.equals(childElem.getLocalName())) {
			return true;
		} else {
			return false;
		}
	}

}
