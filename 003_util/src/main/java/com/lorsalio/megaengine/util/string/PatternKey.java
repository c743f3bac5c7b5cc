/*
 * Holds the shared map of values and context objects by key, plus the key names for those objects
 * and the function names that callFunction matches with startsWith at a key's start.
 */
package com.lorsalio.megaengine.util.string;

import java.util.HashMap;
import java.util.Map;

public abstract class PatternKey {
	
	//values and context objects by pattern key
	protected Map<String,Object> map = new HashMap<String,Object>();
	
	public static final String V_Filename = "filename";
	public static final String V_Connection = "connection";
	public static final String V_Session = "session";
	public static final String V_Variable = "variable";
	
	public static final String FN_Date = "date";
	public static final String FN_Input = "input";
	public static final String FN_SessionData = "sessiondata";
	public static final String FN_SessionProperty = "sessionproperty";

}
