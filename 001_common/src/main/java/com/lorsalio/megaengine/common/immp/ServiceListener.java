/*
 * Listener type names as string constants. ImmpRemoteControl implements the com.mobicware.immp
 * ServiceListener, not this interface.
 */
package com.lorsalio.megaengine.common.immp;

public interface ServiceListener {
	
	public static final String ROUTE_LISTENER = "ROUTE_LISTENER";
	public static final String MEDIATE_LISTENER = "MEDIATE_LISTENER";
	public static final String ORCHESTRATE_LISTENER = "ORCHESTRATE_LISTENER";
	public static final String TRANSFORM_LISTENER = "TRANSFORM_LISTENER";
	public static final String MONITOR_LISTENER = "MONITOR_LISTENER";
}
