package com.mobicware.framework.invoker;

// Stand-in for the engine's invoker failure (not served by any registry); checked.
public class InvokerException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvokerException(String message) {
        super(message);
    }

    public InvokerException(Throwable cause) {
        super(cause);
    }
}
