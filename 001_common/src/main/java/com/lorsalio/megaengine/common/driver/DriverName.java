/*
 * Fixed driver name strings, usable as the key under which DriverBase registers and looks up a
 * driver.
 */
package com.lorsalio.megaengine.common.driver;

public interface DriverName {
	public static final String Ehcache = "Ehcache";
	public static final String H2DBMS = "H2DBMS";
	public static final String Quartz = "Quartz";
	public static final String Hibernate= "Hibernate";	
	public static final String MegaEngineDBConnection="MegaEngineDBConnection";	
}
