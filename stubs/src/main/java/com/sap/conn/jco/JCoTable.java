/*
 * Stand-in for SAP JCo's JCoTable (com.sap.conn.jco): rows of the fields its metadata names;
 * setValue and getString work on the last appended row.
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCoTable extends JCoRecord {

    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

    public JCoTable(JCoMetaData metaData) {
        super(metaData);
    }

    public void appendRow() {
        rows.add(new HashMap<String, Object>());
    }

    Map<String, Object> values() {
        if (rows.isEmpty()) {
            throw new IllegalStateException("Table [" + metaData.name + "] has no row");
        }
        return rows.get(rows.size() - 1);
    }

    void writeXml(StringBuilder sb, String elementName) {
        sb.append('<').append(elementName).append('>');
        for (Map<String, Object> row : rows) {
            sb.append("<item>");
            writeFields(sb, row);
            sb.append("</item>");
        }
        sb.append("</").append(elementName).append('>');
    }
}
