/*
 * Static helpers that turn a monitor event's sub type into a display name and pull the scheme or
 * port out of a remote address string.
 */
package com.lorsalio.megaengine.common.monitor;

import com.lorsalio.megaengine.util.string.StringUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

public class MonitorEventUtil {

	private static String defaultProtocol = "http";
	
	/**
	 * Compares the event's sub type by content with seven known codes. Any other code, or no sub
	 * type at all, gives "SubtypeNotSupportedName".
	 */
	public static String getSubtypeName(MonitorEvent event) {
		if (Arrays.equals(MonitorEvent.SUB_TYPE_WS, event.getSubType())) {
			return "Webservice";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_HTTP, event.getSubType())) {
			return "HTTP";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_DATABASE, event.getSubType())) {
			return "JDBC";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_TCP, event.getSubType())) {
			return "TCP";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_FILE, event.getSubType())) {
			return "File";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_SHELL, event.getSubType())) {
			return "Shell";
		} else if (Arrays.equals(MonitorEvent.SUB_TYPE_FTP, event.getSubType())) {
			return "FTP";
		}
		return "SubtypeNotSupportedName";
	}
	
	public static String getURIProtocol(String remote) {
		URI serviceURI = null;
		try {
			serviceURI = new URI(remote);
			return serviceURI.getScheme();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getURIPort(String remote) {
		URI serviceURI = null;
		if (StringUtil.isEmpty(remote)) {
			return -1;
		}
		try {
			serviceURI = new URI(remote);
			return serviceURI.getPort();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return -1;
	}

}
