/*
 * Pairs a table name with the JCo table it names, so the XML converter can find a target table by
 * element name.
 */
package com.lorsalio.megaengine.common.jco;

import com.sap.conn.jco.JCoTable;

public class JCoTableInfo {
	String tableName;
	JCoTable jCoTbale;
    
	public JCoTableInfo(String tableName, JCoTable jCoTbale) {
		this.tableName = tableName;
		this.jCoTbale = jCoTbale;
	}
	
	public String getTableName() {
		return this.tableName;
	}
	
	public JCoTable getJCoTable() {
		return this.jCoTbale;
	}
}
