/*
 * Stand-in for SAP JCo's JCoMetaData (com.sap.conn.jco): the field list of a record, built from
 * the fields added to it (name, type and, for structures and tables, their own metadata).
 */
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JCoMetaData {

    public static final int TYPE_STRING = 0;
    public static final int TYPE_STRUCTURE = 1;
    public static final int TYPE_TABLE = 2;

    final String name;
    final List<String> fieldNames = new ArrayList<String>();
    private final Map<String, Integer> types = new HashMap<String, Integer>();
    private final Map<String, JCoMetaData> recordMetaData = new HashMap<String, JCoMetaData>();

    public JCoMetaData(String name) {
        this.name = name;
    }

    public void add(String fieldName, int type) {
        add(fieldName, type, null);
    }

    /** recordMetaData describes the fields of a TYPE_STRUCTURE or TYPE_TABLE field. */
    public void add(String fieldName, int type, JCoMetaData recordMetaData) {
        if ((type == TYPE_STRUCTURE || type == TYPE_TABLE) && recordMetaData == null) {
            throw new IllegalArgumentException("Field [" + fieldName + "] needs its record metadata");
        }
        if (!types.containsKey(fieldName)) {
            fieldNames.add(fieldName);
        }
        types.put(fieldName, type);
        this.recordMetaData.put(fieldName, recordMetaData);
    }

    public boolean hasField(String fieldName) {
        return types.containsKey(fieldName);
    }

    public int getType(String fieldName) {
        Integer type = types.get(fieldName);
        if (type == null) {
            throw new IllegalArgumentException("Field [" + fieldName + "] not found in [" + name + "]");
        }
        return type;
    }

    public JCoMetaData getRecordMetaData(String fieldName) {
        JCoMetaData metaData = recordMetaData.get(fieldName);
        if (metaData == null) {
            throw new IllegalArgumentException("Field [" + fieldName + "] of [" + name + "] is not a structure or table");
        }
        return metaData;
    }
}
