/*
 * Stand-in for SAP JCo's DataProviderException (com.sap.conn.jco.ext), the unchecked error a
 * DestinationDataProvider throws, with the reasons 001_common's JcoDestinationDataProvider gives.
 */
package com.sap.conn.jco.ext;

public class DataProviderException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public enum Reason {
        INVALID_CONFIGURATION,
        INTERNAL_ERROR
    }

    public DataProviderException(Reason reason, String message, Throwable cause) {
        super(reason + ": " + message, cause);
    }

    public DataProviderException(Reason reason, Throwable cause) {
        super(reason + ": " + (cause == null ? null : cause.getMessage()), cause);
    }
}
