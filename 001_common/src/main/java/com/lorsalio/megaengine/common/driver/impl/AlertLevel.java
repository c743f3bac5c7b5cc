/*
 * Maps the alert level codes I, W and C to 800, 900 and 1000; empty or unknown codes give -1.
 */
package com.lorsalio.megaengine.common.driver.impl;

import com.lorsalio.megaengine.util.string.StringUtil;

public class AlertLevel {
	
	static final String[] levelNames = {"I", "W", "C"};
	static final int[] levelValue = {800, 900, 1000};
	
	public static int getIntLevel(String level){
		if(StringUtil.isEmpty(level)) return -1;
		
		for(int i=0; i < levelNames.length; i++){
			if(levelNames[i].equals(level)) return levelValue[i];
		}
		
		return -1;
	}

}
