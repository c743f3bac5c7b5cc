/*
 * Stand-in for the engine core's encoder error (not served by any registry): checked.
 */
package com.mobicware.core.util.encoder;

public class EncoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncoderException(String message) {
        super(message);
    }

    public EncoderException(Throwable cause) {
        super(cause);
    }
}
