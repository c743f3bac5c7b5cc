/*
 * Stand-in for SAP JCo's JCoParameterList (com.sap.conn.jco): the parameters of a function call.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

/**
 * Constructible here from metadata; in SAP JCo, JCoParameterList is an interface that a
 * JCoFunction supplies.
 */
public class JCoParameterList extends JCoRecord {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public JCoParameterList(JCoMetaData metaData) {
        super(metaData);
    }

    Map<String, Object> values() {
        return values;
    }

    void writeXml(StringBuilder sb, String elementName) {
        sb.append('<').append(elementName).append('>');
        writeFields(sb, values);
        sb.append("</").append(elementName).append('>');
    }
}
