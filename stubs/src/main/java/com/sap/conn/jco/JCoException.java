/*
 * Stand-in for SAP JCo's JCoException (com.sap.conn.jco): the checked error of destination
 * lookup and of calls to the back end.
 */
package com.sap.conn.jco;

public class JCoException extends Exception {

    private static final long serialVersionUID = 1L;

    public JCoException(String message) {
        super(message);
    }

    public JCoException(String message, Throwable cause) {
        super(message, cause);
    }
}
