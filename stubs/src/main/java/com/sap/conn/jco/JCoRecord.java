/*
 * Stand-in for SAP JCo's JCoRecord (com.sap.conn.jco): field values held by name as described by
 * a JCoMetaData; toXML writes the values that were set.
 */
package com.sap.conn.jco;

import java.util.Map;

public abstract class JCoRecord {

    final JCoMetaData metaData;

    JCoRecord(JCoMetaData metaData) {
        this.metaData = metaData;
    }

    /** The values that setValue and getString work on. */
    abstract Map<String, Object> values();

    public JCoMetaData getMetaData() {
        return metaData;
    }

    /**
     * A structure field takes a JCoStructure, a table field a JCoTable, any other field the text
     * of the value.
     */
    public void setValue(String fieldName, Object value) {
        int type = metaData.getType(fieldName);
        if (type == JCoMetaData.TYPE_STRUCTURE && value != null && !(value instanceof JCoStructure)
                || type == JCoMetaData.TYPE_TABLE && value != null && !(value instanceof JCoTable)) {
            throw new IllegalArgumentException("Field [" + fieldName + "] of [" + metaData.name
                    + "] does not take " + value.getClass().getName());
        }
        if (value != null && type == JCoMetaData.TYPE_STRING) {
            value = String.valueOf(value);
        }
        values().put(fieldName, value);
    }

    /** Structure and table fields are created empty from their metadata when first asked for. */
    public JCoStructure getStructure(String name) {
        if (metaData.getType(name) != JCoMetaData.TYPE_STRUCTURE) {
            throw new IllegalArgumentException("Field [" + name + "] is not a structure");
        }
        JCoStructure structure = (JCoStructure) values().get(name);
        if (structure == null) {
            structure = new JCoStructure(metaData.getRecordMetaData(name));
            values().put(name, structure);
        }
        return structure;
    }

    public JCoTable getTable(String name) {
        if (metaData.getType(name) != JCoMetaData.TYPE_TABLE) {
            throw new IllegalArgumentException("Field [" + name + "] is not a table");
        }
        JCoTable table = (JCoTable) values().get(name);
        if (table == null) {
            table = new JCoTable(metaData.getRecordMetaData(name));
            values().put(name, table);
        }
        return table;
    }

    /** The text set for the field (XML for a structure or table), null when nothing was set. */
    public String getString(String fieldName) {
        metaData.getType(fieldName);
        Object value = values().get(fieldName);
        if (value instanceof JCoRecord) {
            return ((JCoRecord) value).toXML();
        }
        return (String) value;
    }

    public String toXML() {
        StringBuilder sb = new StringBuilder();
        writeXml(sb, metaData.name);
        return sb.toString();
    }

    abstract void writeXml(StringBuilder sb, String elementName);

    void writeFields(StringBuilder sb, Map<String, Object> fieldValues) {
        for (String fieldName : metaData.fieldNames) {
            Object value = fieldValues.get(fieldName);
            if (value instanceof JCoRecord) {
                ((JCoRecord) value).writeXml(sb, fieldName);
            } else if (value != null) {
                sb.append('<').append(fieldName).append('>');
                escape(sb, (String) value);
                sb.append("</").append(fieldName).append('>');
            }
        }
    }

    private static void escape(StringBuilder sb, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
    }
}
