/*
 * Unchecked exception for failures while writing a reply, built from a message, a cause or both.
 * Being a type of its own, separate from ReplyWriteRuntimeException, it lets callers catch the two
 * cases apart.
 */
package com.lorsalio.megaengine.framework.exceptions.runtime;

public class ReplyWriteEtcRuntimeException extends RuntimeException {

    /**
     * @param message
     */
    public ReplyWriteEtcRuntimeException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public ReplyWriteEtcRuntimeException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public ReplyWriteEtcRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
