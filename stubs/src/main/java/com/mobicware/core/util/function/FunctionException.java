/*
 * Stand-in for the engine core's function error (not served by any registry): unchecked.
 */
package com.mobicware.core.util.function;

public class FunctionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FunctionException(String message) {
        super(message);
    }

    public FunctionException(Throwable cause) {
        super(cause);
    }
}
