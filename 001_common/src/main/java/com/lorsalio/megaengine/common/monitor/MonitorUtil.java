/*
 * Normalizes a remote address by picking one parser inherited from AbstractMonitorUtil, based on
 * which URL validator accepts the string.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.validator.Routine;

public class MonitorUtil extends AbstractMonitorUtil {
	
	public static boolean isValidRemote(String remote) {
		return false;
	}
	
	/**
	 * Validators are tried in order and only the first match is used, so a string accepted by
	 * several goes to the earliest. A string that no validator accepts is returned unchanged.
	 */
	public static String parseRemote(String candidate) {
		if (Routine.isValidHttpUrl(candidate))
			candidate = parseRemoteForUrl(candidate);
		else if (Routine.isValidJdbcUrl(candidate))
			candidate = parseRemoteForJdbcUrl(candidate);
		else if (Routine.isValidFileUrl(candidate))
			candidate = parseRemoteForFileUrl(candidate);
		else if (Routine.isValidJavaUrl(candidate))
			candidate = parseRemoteForJavaUrl(candidate);
		else if (Routine.isValidShellUrl(candidate))
			candidate = parseRemoteForShellUrl(candidate);

		return candidate;
	}
	
	/**
	 * Prints the parsed form of a sample JDBC URL.
	 */
	public static void main(String[] args) throws Exception{
		String url = "jdbc:oracle:thin:@localhost:1521:orcl";
		System.out.print(parseRemote(url));
	}
	
}
