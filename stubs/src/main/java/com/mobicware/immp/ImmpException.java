package com.mobicware.immp;

// Stand-in for the engine's IMMP failure (not served by any registry); unchecked, with the
// kinds the callers catch.
public class ImmpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ImmpException(String message) {
        super(message);
    }

    public static class NotConnectedImmpException extends ImmpException {
        private static final long serialVersionUID = 1L;

        public NotConnectedImmpException(String message) {
            super(message);
        }
    }

    public static class InvokeTimeoutImmpException extends ImmpException {
        private static final long serialVersionUID = 1L;

        public InvokeTimeoutImmpException(String message) {
            super(message);
        }
    }
}
