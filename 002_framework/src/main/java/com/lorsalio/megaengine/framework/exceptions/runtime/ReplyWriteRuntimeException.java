/*
 * Unchecked exception for reply-writing failures, built from a message, a cause or both. It is
 * distinct from ReplyWriteEtcRuntimeException, so a handler can treat the two separately.
 */
package com.lorsalio.megaengine.framework.exceptions.runtime;

public class ReplyWriteRuntimeException extends RuntimeException {

    /**
     * @param message
     */
    public ReplyWriteRuntimeException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public ReplyWriteRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public ReplyWriteRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
