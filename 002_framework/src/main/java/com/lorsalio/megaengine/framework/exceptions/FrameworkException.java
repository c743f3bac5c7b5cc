/*
 * Unchecked exception for framework failures, so callers need no throws clause; it offers
 * no-argument, cause-only and message-only constructors.
 */
package com.lorsalio.megaengine.framework.exceptions;

public class FrameworkException extends RuntimeException {

    public FrameworkException() {
        super();
    }

    /**
     * @param cause
     */
    public FrameworkException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     */
    public FrameworkException(String message) {
        super(message);
    }

}
