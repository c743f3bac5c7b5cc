/*
 * Attribute names under which SessionUtil stores a session's connection and its service group.
 */
package com.lorsalio.megaengine.common.session;

public interface SessionKey {
	String connection = "connection";
	String serviceGroup = "_serviceGroup";
}
