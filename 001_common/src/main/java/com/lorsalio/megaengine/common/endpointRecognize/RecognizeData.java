/*
 * Carries one request's data to the endpoint rules: a header, as a stream or as a byte array, plus
 * the monitor event. Setting the event also tries to parse remote plus service as a URL. The
 * protocol, host and port getters read that URL when it was parsed, and otherwise fall back to the
 * event's remote value.
 */
package com.lorsalio.megaengine.common.endpointRecognize;

import com.lorsalio.megaengine.common.monitor.MonitorEvent;
import com.lorsalio.megaengine.common.monitor.MonitorEventUtil;
import com.lorsalio.megaengine.util.log.Log;
import com.lorsalio.megaengine.util.log.LoggerFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

public class RecognizeData {

	InputStream	header;

	MonitorEvent monitorEvent;
	
	URL serviceUrl;
	private static Logger logger = LoggerFactory.getLogger(RecognizeData.class);

	byte [ ] header2;

	/**
	 * @return the header
	 */
	public InputStream getHeader() {

		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(InputStream header) {

		this.header = header;
	}

	public byte [ ] getHeader2() {

	    return header2;
    }

	public void setHeader2(byte[ ] header) {

	    this.header2 = header;
    }

	/**
	 * @return the monitorEvent
	 */
	public MonitorEvent getMonitorEvent() {

		return monitorEvent;
	}

	/**
	 * @param monitorEvent the monitorEvent to set
	 */
	public void setMonitorEvent(MonitorEvent monitorEvent) {

		this.monitorEvent = monitorEvent;
		
		String remote = null;
		String service = null;

		try {
			remote  = monitorEvent.getRemote();
			service = monitorEvent.getService();
			serviceUrl = new URL(remote + service);
		} catch (MalformedURLException e) {
			if (Log.isFineEnabled(logger)) {
				Log.fine(logger, getClass(), "[ Malformed URL ] MonitorEvent Remote = " + monitorEvent.getRemote() + ", MonitorEvent Service = " + monitorEvent.getService());
			}
		}		

	}

	/**
	 * @return the serviceUrl
	 */
	public URL getServiceURL() {

		return serviceUrl;
	}
	
	public String getProtocol(){
		if(serviceUrl != null) {
			return serviceUrl.getProtocol();
		}else {
			return MonitorEventUtil.getURIProtocol(monitorEvent.getRemote());
		}
	}
	
	public String getHost() {
		if(serviceUrl != null) {
			return serviceUrl.getHost();
		}else {
			return monitorEvent.getRemote();
		}
	}
	
	public int getPort() {
		if(serviceUrl != null) {
			// URL.getPort returns -1 when the URL names no port.
			return serviceUrl.getPort();
		}else {
			return MonitorEventUtil.getURIPort(monitorEvent.getRemote());
		}
	}
	/**
	 * Taken straight from the event's service, even when a URL was parsed.
	 */
	public String getPath() {
		return monitorEvent.getService();
	}


	public String getNode() {

		return monitorEvent.getNode();
	}

}
