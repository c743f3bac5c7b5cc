/*
 * Attribute keys for values stored on a connection, such as its session.
 */
package com.lorsalio.megaengine.common.connection;

public interface ConnectionKey {

	String session			= "session";
	String remote			= "remote";
	String service			= "service";
	String servicePath		= "servicePath";
}
