/*
 * Shared literals: an unavailable marker, loopback host names and the JDBC URL prefix.
 */
package com.lorsalio.megaengine.common.connection;

public interface ConnectionValue {

	String notAvailable		= "NotAvailable";
	String localhost		= "localhost";
	String localhostIp		= "127.0.0.1";

	String jdbcPrefix		= "jdbc:";
}
