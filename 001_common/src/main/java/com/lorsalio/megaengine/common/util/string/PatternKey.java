/*
 * Holds the state shared by the pattern parser classes: a mutable map from key to object that
 * callers fill and the functions read, and the fixed map keys for the filename, connection,
 * session and variable entries.
 */
package com.lorsalio.megaengine.common.util.string;

import java.util.HashMap;
import java.util.Map;

public abstract class PatternKey {

	/**
	 * java.util.Map<String, Object>
	 */
	protected Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * V_Filename
	 */
	public static final String V_Filename = "filename"; // map key

	/**
	 * V_Connection
	 */
	public static final String V_Connection = "connection"; // map key

	/**
	 * V_Session
	 */
	public static final String V_Session = "session"; // map key
	/**
	 * V_Variable
	 */
	public static final String V_Variable = "variable"; // map key

	/**
	 * Function names that callFunction checks with startsWith to choose a handler.
	 */
	public static final String FN_Date = "date";
	public static final String FN_Input = "input";
	public static final String FN_SessionData = "sessiondata";
	public static final String FN_SessionProperty = "sessionproperty";
	public static final String FN_InterfaceMeta = "interfaceMeta";
	public static final String FN_MetaData  = "metaData";

}
