/*
 * Stand-in for the process runtime's variable error (not served by any registry): unchecked.
 */
package com.mobicware.process.runtime.variable;

public class VariableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public VariableException(String message) {
        super(message);
    }
}
