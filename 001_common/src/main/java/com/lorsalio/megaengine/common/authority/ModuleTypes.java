/*
 * Names the module types that may appear, comma separated, in the moduleType system property. The
 * Analysys constant holds the value "Analysis".
 */
package com.lorsalio.megaengine.common.authority;

public interface ModuleTypes {

	public static final String	Route 		= "Route";	
	public static final String	Mediate		= "Mediate";	
	public static final String	Orchestrate	= "Orchestrate";	
	public static final String	Transform	= "Transform";	
	public static final String	Registry	= "Registry";	
	public static final String	Monitor		= "Monitor";	
	public static final String	Dashboard	= "Dashboard";	
	public static final String	Analysys	= "Analysis";	
	public static final String	Custom		= "Custom";		
}
