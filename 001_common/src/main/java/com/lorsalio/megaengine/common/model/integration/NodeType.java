/*
 * Defines the two accepted node types, master and slave, and checks strings against them.
 */
package com.lorsalio.megaengine.common.model.integration;

import java.util.HashSet;
import java.util.Set;

public class NodeType {

	public static final String master = "master";
	public static final String slave = "slave";

	private static final Set<String> nodeTypeSet;
	static {
		nodeTypeSet = new HashSet<String>();
		nodeTypeSet.add(master);
		nodeTypeSet.add(slave);
	}

	/**
	 * Null or empty input throws NullPointerException. Any other string outside the set, including
	 * a case variant such as "Master", throws IllegalArgumentException.
	 */
	public static void validate(String nodeType) {
		if ((nodeType == null) || (nodeType.length() == 0))
			throw new NullPointerException("NodeType is null.");
		if (!nodeTypeSet.contains(nodeType))
			throw new IllegalArgumentException("Bad NodeType. " + nodeType);
	}

	public static boolean isSlave(String nodeType) {
		return slave.equals(nodeType);
	}
}
