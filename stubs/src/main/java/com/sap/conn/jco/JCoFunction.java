/*
 * Stand-in for SAP JCo's JCoFunction (com.sap.conn.jco), the result type of
 * JCoRepository.getFunction; 001_common uses no member of it.
 */
package com.sap.conn.jco;

public class JCoFunction {

    private JCoFunction() {
    }
}
