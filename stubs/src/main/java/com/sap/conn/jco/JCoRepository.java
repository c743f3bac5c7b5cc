/*
 * Stand-in for SAP JCo's JCoRepository (com.sap.conn.jco): the function metadata of a back end.
 * With no SAP system behind the stand-in, the repository knows no function.
 */
package com.sap.conn.jco;

public class JCoRepository {

    private final String destinationName;

    JCoRepository(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * Throws JCoException: the stand-in repository holds no function metadata.
     */
    public JCoFunction getFunction(String functionName) throws JCoException {
        throw new JCoException("Function [" + functionName + "] not found in repository of destination ["
                + destinationName + "]");
    }
}
