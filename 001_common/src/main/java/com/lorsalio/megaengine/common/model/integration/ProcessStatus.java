/*
 * Defines the two accepted process states, start and stop, and validates strings against them.
 */
package com.lorsalio.megaengine.common.model.integration;

import java.util.HashSet;
import java.util.Set;

public class ProcessStatus {

	public static final String start = "start";

	public static final String stop = "stop";

	private static final Set<String> processStatusSet;
	static {
		processStatusSet = new HashSet<String>();
		processStatusSet.add(start);
		processStatusSet.add(stop);
	}

	/**
	 * Null or empty input throws NullPointerException. Anything not exactly "start" or "stop"
	 * throws IllegalArgumentException, so "Start" is rejected.
	 */
	public static void validate(String processStatus) {
		if ((processStatus == null) || (processStatus.length() == 0))
			throw new NullPointerException("ProcessStatus is null.");
		if (!processStatusSet.contains(processStatus))
			throw new IllegalArgumentException("Bad ProcessStatus. " + processStatus);
	}

}
