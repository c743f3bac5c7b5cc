/*
 * Stand-in for SAP JCo's JCoStructure (com.sap.conn.jco): one record of the fields its metadata
 * names.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoStructure extends JCoRecord {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public JCoStructure(JCoMetaData metaData) {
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
