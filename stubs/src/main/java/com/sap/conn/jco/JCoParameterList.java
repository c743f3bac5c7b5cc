/*
 * Stand-in for SAP JCo's JCoParameterList (com.sap.conn.jco): the parameters of a function call;
 * its structure and table parameters are created empty from their metadata when first asked for.
 */
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public class JCoParameterList extends JCoRecord {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public JCoParameterList(JCoMetaData metaData) {
        super(metaData);
    }

    Map<String, Object> values() {
        return values;
    }

    public JCoStructure getStructure(String name) {
        if (metaData.getType(name) != JCoMetaData.TYPE_STRUCTURE) {
            throw new IllegalArgumentException("Parameter [" + name + "] is not a structure");
        }
        JCoStructure structure = (JCoStructure) values.get(name);
        if (structure == null) {
            structure = new JCoStructure(metaData.getRecordMetaData(name));
            values.put(name, structure);
        }
        return structure;
    }

    public JCoTable getTable(String name) {
        if (metaData.getType(name) != JCoMetaData.TYPE_TABLE) {
            throw new IllegalArgumentException("Parameter [" + name + "] is not a table");
        }
        JCoTable table = (JCoTable) values.get(name);
        if (table == null) {
            table = new JCoTable(metaData.getRecordMetaData(name));
            values.put(name, table);
        }
        return table;
    }

    void writeXml(StringBuilder sb, String elementName) {
        sb.append('<').append(elementName).append('>');
        writeFields(sb, values);
        sb.append("</").append(elementName).append('>');
    }
}
