/*
 * Lists the runtime queries and level change that MegawareLogManager offers for named loggers.
 */
package com.lorsalio.megaengine.util.log;

public interface MegawareLogManagerMBean {
	String getMegawareLoggerLevel();
	
	String[] getMegawareLoggerHandler();

	String getLoggerLevel(String loggerName);
	
	String[] getLoggerHandler(String loggerName);	

	/**
	 * True only if the level changed, and then the logger's handlers get it too.
	 */
	boolean setLoggerLevel(String loggerName, String logLevel);	
}
